/*
 * Holds the wallpaper's settings as public fields and moves them between these fields and the
 * SharedPreferences store named by a string resource. Each setting except showPromo is paired with
 * a locked flag read from a boolean resource. A locked setting is always loaded from its resource
 * default and is never written back, so the stored value cannot override it. loadDefaults runs the
 * parent's defaults and then resets scroll speed and delay unless a resource string lists them as
 * free controls.
 */
package com.fenrovo.glwallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.fenrovo.opengl.App;
import com.fenrovo.opengl.OpenGLSettings;

public class GLWallpaperSettings extends OpenGLSettings {

	public static final int SCROLL_TYPE_DISABLED = 0;
	public static final int SCROLL_TYPE_SWIPE = 1;
	public static final int SCROLL_TYPE_OFFSET = 2;
	
	/**
	 * These flags come from app resources, not from the preferences, so they are fixed per build
	 * and are refreshed on every load.
	 */
	public boolean lockedWallpaperPerformance;
	public boolean lockedPromoCode;
	public boolean lockedScrollSpeed;
	public boolean lockedScrollDelay;
	public boolean lockedScrollType;
	public boolean lockedImagePath;
	public boolean lockedParallaxMode;
	public boolean lockedGyroStrength;
	
	public int wallpaperPerformance;
	public boolean showPromo;
	public int scrollSpeed;
	public int scrollDelay;
	public int scrollType;
	public String imagePath;
	public boolean parallaxMode;
	public int gyroStrength;
	
	public GLWallpaperSettings(Context context) {
		super(context);
	}
	
	@Override
	public void load() {
		// Logs the store name and context before the parent's load.
		Log.d("glwallpaper", "Loading " + getSettingsName() + " (" + App.context + ")");
		super.load();
	}
	
	@Override
	public String getSettingsName() {
		// The store name is a string resource, so each build can keep its settings under its own
		// name.
		return App.context.getString(R.string.sharedPrefs);
	}
	
	@Override
	public void loadCustom(SharedPreferences prefs) {
		// The lock flags are read first because each value assignment below tests its flag.
		lockedWallpaperPerformance = App.context.getResources().getBoolean(R.bool.LockedWallpaperPerformance);
		lockedPromoCode = App.context.getResources().getBoolean(R.bool.LockedPromoCode);
		lockedScrollSpeed = App.context.getResources().getBoolean(R.bool.LockedScrollSpeed);
		lockedScrollDelay = App.context.getResources().getBoolean(R.bool.LockedScrollDelay);
		lockedScrollType = App.context.getResources().getBoolean(R.bool.LockedScrollType);
		lockedImagePath = App.context.getResources().getBoolean(R.bool.LockedImagePath);
		lockedGyroStrength = App.context.getResources().getBoolean(R.bool.LockedGyroStrength);
		lockedParallaxMode = App.context.getResources().getBoolean(R.bool.LockedParallaxMode);
		lockedGyroStrength = App.context.getResources().getBoolean(R.bool.LockedGyroStrength);
		
		// When unlocked, the stored value is used, with the resource default as the fallback if
		// the key is absent. When locked, the default is used and the stored key is ignored. For
		// example, a stored gyro strength of 5 is ignored when gyro strength is locked.
		parallaxMode = !lockedParallaxMode ? prefs.getBoolean("parallax_mode", App.context.getResources().getBoolean(R.bool.ParallaxModeDefault)) : App.context.getResources().getBoolean(R.bool.ParallaxModeDefault);
		gyroStrength = !lockedGyroStrength ? prefs.getInt("gyro_strength", App.context.getResources().getInteger(R.integer.GyroStrengthDefault)) : App.context.getResources().getInteger(R.integer.GyroStrengthDefault);
		wallpaperPerformance = !lockedWallpaperPerformance ? prefs.getInt("wallpaper_performance", App.context.getResources().getInteger(R.integer.WallpaperPerformanceDefault)) : App.context.getResources().getInteger(R.integer.WallpaperPerformanceDefault);
		scrollSpeed = !lockedScrollSpeed ? prefs.getInt("scroll_speed", App.context.getResources().getInteger(R.integer.ScrollSpeedDefault)) : App.context.getResources().getInteger(R.integer.ScrollSpeedDefault);
		scrollSpeed = !lockedScrollSpeed ? prefs.getInt("scroll_speed", App.context.getResources().getInteger(R.integer.ScrollSpeedDefault)) : App.context.getResources().getInteger(R.integer.ScrollSpeedDefault);
		scrollDelay = !lockedScrollDelay ? prefs.getInt("scroll_delay", App.context.getResources().getInteger(R.integer.ScrollDelayDefault)) : App.context.getResources().getInteger(R.integer.ScrollDelayDefault);
		scrollType = !lockedScrollType ? prefs.getInt("scroll_type", App.context.getResources().getInteger(R.integer.ScrollTypeDefault)) : App.context.getResources().getInteger(R.integer.ScrollTypeDefault);
		// The image path has no resource default: it falls back to an empty string when locked or
		// unset.
		imagePath = !lockedImagePath ? prefs.getString("image_path", "") : "";
		// showPromo is not checked against a lock, so a stored value is always honoured.
		showPromo = prefs.getBoolean("show_promo", App.context.getResources().getBoolean(R.bool.ShowPromo));
	}

	@Override
	public void saveCustom(SharedPreferences.Editor editor) {
		// Skipping locked keys leaves any value stored earlier untouched in the preferences.
		if (!lockedWallpaperPerformance) editor.putInt("wallpaper_performance", wallpaperPerformance);
		if (!lockedScrollSpeed) editor.putInt("scroll_speed", scrollSpeed);
		if (!lockedScrollDelay) editor.putInt("scroll_delay", scrollDelay);
		if (!lockedScrollType) editor.putInt("scroll_type", scrollType);
		if (!lockedImagePath) editor.putString("image_path", imagePath);
		if (!lockedParallaxMode) editor.putBoolean("parallax_mode", parallaxMode);
		if (!lockedGyroStrength) editor.putInt("gyro_strength", gyroStrength);
		editor.putBoolean("show_promo", showPromo);
	}
	
	@Override
	public void loadDefaults() {
		super.loadDefaults();
		// freeControls is matched as a substring. If it contains "sbScrollSpeed", the speed is not
		// reset. If it lacks "sbScrollDelay", the delay goes back to its resource default.
		if (!App.context.getResources().getString(R.string.freeControls).contains("sbScrollSpeed")) scrollSpeed = App.context.getResources().getInteger(R.integer.ScrollSpeedDefault);
		if (!App.context.getResources().getString(R.string.freeControls).contains("sbScrollDelay")) scrollDelay = App.context.getResources().getInteger(R.integer.ScrollDelayDefault);
	}
	
}
