package com.fenrovo.glwallpaper;

import android.app.Activity;
import android.app.ActivityOptions;

import java.lang.reflect.Method;

public class Utils {
	/**
	 * Makes the activity translucent over the wallpaper through the hidden
	 * Activity.convertToTranslucent; where that can't be reached the activity stays as it is.
	 */
	public static void convertActivityToTranslucent(Activity activity) {
		try {
			Class<?> listener = null;
			for (Class<?> c : Activity.class.getDeclaredClasses()) {
				if (c.getSimpleName().equals("TranslucentConversionListener")) {
					listener = c;
				}
			}
			Method convert = Activity.class.getDeclaredMethod("convertToTranslucent", listener, ActivityOptions.class);
			convert.setAccessible(true);
			convert.invoke(activity, null, null);
		} catch (Throwable t) {
		}
	}
}
