/*
 * Holds the wallpaper's settings flags, read from a SharedPreferences file named by
 * getSettingsName() and from resource booleans, and written back by save. The Context constructor
 * stores the context in App.context and loads at once, while load and save do nothing when
 * App.context is null. loadCustom and saveCustom are empty hooks that receive the same prefs and
 * editor at the end of load and just before commit in save.
 */
package com.fenrovo.opengl;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

public class OpenGLSettings {
	
	public boolean unlockSettings;
	public boolean unlockSettingsOverride;
	public boolean lockedTrueColor;
	public boolean leftForWallpaperSelection;
	public boolean trueColor;
	
	public OpenGLSettings() {
		Log.d("opengl", "OpenGLSettings.Constructor");
	}
		
	public void loadDefaults() {
		
	}
	
	public OpenGLSettings(Context context) {
		App.context = context;
		load();
	}
	
	public String getSettingsName() {
		return "opengl";
	}
	
	public void loadCustom(SharedPreferences prefs) {
			
	}
	
	public void saveCustom(Editor editor) {
		
	}
	
	public void load() {
        
		if(App.context != null) {
			
			lockedTrueColor = App.context.getResources().getBoolean(R.bool.LockedTrueColor);

	        Log.d("glwallpaper", "loading settings: " + getSettingsName() +  " (" + App.context + ")");
	        SharedPreferences prefs = App.context.getSharedPreferences(getSettingsName(), 0);
	        
	        // Read with default false, so this shows whether the override is actually stored,
	        // unlike the next read, which falls back to the resource value.
	        boolean unlockSettingsOverrideSetting = prefs.getBoolean("unlock_settings_override", false);
	        unlockSettingsOverride = prefs.getBoolean("unlock_settings_override", 
	        		App.context.getResources().getBoolean(R.bool.UnlockSettingsOverride));
	        
	        if(unlockSettingsOverride) {
	        	unlockSettings = true;
	        	// When the override came only from the resource default, it is written to prefs so
	        	// that later loads find it stored.
	        	if(!unlockSettingsOverrideSetting) {
	        		Editor editor = prefs.edit();
	        		editor.putBoolean("unlock_settings_override", true);
	        		editor.commit();
	        	}
	        } else {
	        	unlockSettings = App.context.getResources().getBoolean(R.bool.UnlockSettings);
	        }
	        leftForWallpaperSelection = prefs.getBoolean("left_for_wallpaper_selection", 
	        		false);

	        // With lockedTrueColor set, any stored true_color is ignored and the resource default
	        // is used.
	        if(!lockedTrueColor)
	        	trueColor = prefs.getBoolean("true_color", 
	        		App.context.getResources().getBoolean(R.bool.TrueColorDefault));
	        else
	        	trueColor = App.context.getResources().getBoolean(R.bool.TrueColorDefault);
	        
	        loadCustom(prefs);
		}
	}

	/**
	 * Stores the override so later loads force unlockSettings true; unlike load and save, this
	 * does not check App.context for null.
	 */
	public void unlockPermanently() {
		unlockSettings = true;
		Editor editor = App.context.getSharedPreferences(getSettingsName(),
				0).edit();
		editor.putBoolean("unlock_settings_override", true);
		editor.commit();
	}
	
	public void save() {

        if(App.context != null) {
	        Log.d("glwallpaper", "saving settings: " + getSettingsName());
	        SharedPreferences prefs = App.context.getSharedPreferences(getSettingsName(), 0);
	        Editor editor = prefs.edit();
	        editor.putBoolean("unlock_settings", unlockSettings);
	        editor.putBoolean("true_color", trueColor);
	        editor.putBoolean("left_for_wallpaper_selection", leftForWallpaperSelection);
	        saveCustom(editor);
	        editor.commit();
        }
	}
	
}
