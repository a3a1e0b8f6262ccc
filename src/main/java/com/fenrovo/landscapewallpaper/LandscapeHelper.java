/*
 * Supplies the landscape wallpaper's images from drawable resources: a fixed set of three cloud
 * layers and a moon. Each comes with its own size and bitmap config, and the index arguments do
 * not change the result.
 */
package com.fenrovo.landscapewallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Spinner;

import com.fenrovo.glwallpaper.GLWallpaperHelper;
import com.fenrovo.landscape.R;
import com.fenrovo.opengl.Image;

public class LandscapeHelper extends GLWallpaperHelper {

	public LandscapeHelper(Context context) {
		super(context);
	}
	

	public String[] getCloudStrings() {
		return new String[0];
	}

	public Image[] getCloudImages(int index) {
		return new Image[] {
			new Image(R.drawable.cloudshigh1, 400f, 400f, Bitmap.Config.ARGB_8888, true),
			new Image(R.drawable.cloudshigh2, 400f, 400f, Bitmap.Config.ARGB_8888, true),
			new Image(R.drawable.cloudslow, 400f, 400f, Bitmap.Config.ARGB_8888, true)
		};
	}
	
	public static void setSelection(Spinner spinner, int selection)
	{
		// An out-of-range selection is ignored, leaving the spinner's current item as it was.
		if(selection < spinner.getCount())
			spinner.setSelection(selection);
	}
	
	public Image getMoonImage(int index)
	{
		return new Image(R.drawable.moon, 40f, 40f, Bitmap.Config.ARGB_4444, true);
	}

}
