/*
 * Holds the landscape wallpaper's scene options and bird hunt tallies as public fields and moves
 * them between SharedPreferences and memory, on top of the base wallpaper settings. loadCustom
 * first reads a lock flag per option from boolean resources, then fills each field from
 * preferences, except that a locked option always takes its resource default. saveCustom mirrors
 * this: it writes counters, coordinates, timestamps and every unlocked option, and leaves the
 * stored values of locked options as they were. loadDefaults resets the options whose control id
 * is missing from the freeControls string resource. Every override calls its superclass
 * counterpart before doing its own work.
 */
package com.fenrovo.landscapewallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.fenrovo.glwallpaper.GLWallpaperSettings;
import com.fenrovo.landscape.R;
import com.fenrovo.opengl.App;

/**
 * Callers read and write the fields directly, and nothing in this class clamps them, so their
 * ranges come from whatever sets them and from the resource defaults.
 */
public class LandscapeSettings extends GLWallpaperSettings
{
	public int birdCount;

	public boolean silhouette;
	
	/**
	 * timeOfDay has no lock flag, so loadCustom and saveCustom always use its stored preference,
	 * while sunRise and sunSet are pinned when their locks are set.
	 */
	public int timeOfDay;
	public int sunRise;
	public int sunSet;
	
	public int sunSpinSpeed;
	public boolean sun;
	
	public int cloudModels;
	public boolean highClouds;
	public boolean lowClouds;
	
	public int starCount;
	
	public boolean twinklingStars;
	public boolean shootingStars;
	
	public int moonSize;
	
	public int nightSkyColor;
	
	public int moonHorizontal;
	public int moonVertical;
	
	public int nightLight;
	
	public boolean birdHuntMode;
	
	/**
	 * Bird hunt tallies are written on every save regardless of any lock, and each loads as 0 when
	 * its key has never been stored.
	 */
	public int birdHuntShots;
	public int birdHuntHits;
	public int birdHuntKills;
	public int birdHuntDirectKills;

	/**
	 * Both timestamps are stored and loaded as raw longs with a fallback of 0; nothing here
	 * interprets their unit.
	 */
	public long lastGpsCheck;
	public long lastSunriseSunsetCalculation;
	
	/**
	 * The coordinates are stored as the raw bits of the double, so a save followed by a load gives
	 * back exactly the same value; with no stored key both load as 0.0.
	 */
	public double gpsPositionLatitude;
	public double gpsPositionLongitude;
	public boolean gpsPosition;
	
	public int cloudSpeed;
	
	/**
	 * The lock flags are assigned from boolean resources in loadCustom. A locked option is forced
	 * to its resource default on load and is skipped on save.
	 */
	public boolean lockedBirdCount;
	public boolean lockedBirdHuntMode;
	public boolean lockedGpsPosition;
	public boolean lockedCloudSpeed;
	
	public boolean lockedSilhouette;
	
	public boolean lockedSunrise;
	public boolean lockedSunset;
	
	public boolean lockedCloudModels;
	public boolean lockedHighClouds;
	public boolean lockedLowClouds;
	
	public boolean lockedNightSkyColor;
	public boolean lockedMoonSize;
	public boolean lockedShowSun;
	
	public boolean lockedNightLight;
	
	public boolean lockedStarCount;
	public boolean lockedTwinklingStars;
	public boolean lockedShootingStars;
	
	public boolean lockedSunSpinSpeed;
	
	public boolean lockedMoonHorizontal;
	public boolean lockedMoonVertical;
	
	public LandscapeSettings(Context context)
	{
		super(context);
	}

	/**
	 * Must run after the superclass load, and the lock flags must be assigned before the option
	 * reads below, because every conditional read tests them.
	 */
	@Override
	public void loadCustom(SharedPreferences settings)
	{
		super.loadCustom(settings);
	
		// Resources come from App.context rather than the constructor's context, so App.context
		// must already be set when this runs.
		lockedGpsPosition = App.context.getResources().getBoolean(R.bool.LockedGpsPosition);
		lockedBirdCount = App.context.getResources().getBoolean(R.bool.LockedBirdCount);
		lockedBirdHuntMode = App.context.getResources().getBoolean(R.bool.LockedBirdHuntMode);
		lockedCloudSpeed = App.context.getResources().getBoolean(R.bool.LockedCloudSpeed);
		lockedSilhouette = App.context.getResources().getBoolean(R.bool.LockedSilhouette);
		lockedSunrise = App.context.getResources().getBoolean(R.bool.LockedSunrise);
		lockedSunset = App.context.getResources().getBoolean(R.bool.LockedSunset);
		lockedCloudModels = App.context.getResources().getBoolean(R.bool.LockedCloudModels);
		lockedHighClouds = App.context.getResources().getBoolean(R.bool.LockedHighClouds);
		lockedLowClouds = App.context.getResources().getBoolean(R.bool.LockedLowClouds);
		lockedNightSkyColor = App.context.getResources().getBoolean(R.bool.LockedNightSkyColor);
		lockedNightLight = App.context.getResources().getBoolean(R.bool.LockedNightLight);
		lockedShowSun = App.context.getResources().getBoolean(R.bool.LockedShowSun);
		lockedMoonSize = App.context.getResources().getBoolean(R.bool.LockedMoonSize);
		lockedStarCount = App.context.getResources().getBoolean(R.bool.LockedStarCount);
		lockedTwinklingStars = App.context.getResources().getBoolean(R.bool.LockedTwinklingStars);
		lockedShootingStars = App.context.getResources().getBoolean(R.bool.LockedShootingStars);
		lockedMoonHorizontal = App.context.getResources().getBoolean(R.bool.LockedMoonHorizontal);
		lockedMoonVertical = App.context.getResources().getBoolean(R.bool.LockedMoonVertical);
	
		// These counters ignore the lock flags and fall back to 0 when missing.
		birdHuntShots = settings.getInt("bird_hunt_shots", 0);
		birdHuntHits = settings.getInt("bird_hunt_hits", 0);
		birdHuntKills = settings.getInt("bird_hunt_kills", 0);
		birdHuntDirectKills = settings.getInt("bird_hunt_direct_kills", 0);
		
		this.lastGpsCheck = settings.getLong("last_gps_check", 0);
		this.lastSunriseSunsetCalculation = settings.getLong("last_sunrise_sunset_calculation", 0);
		// longBitsToDouble undoes the doubleToLongBits in saveCustom; the default of 0 bits
		// decodes to 0.0.
		this.gpsPositionLatitude = Double.longBitsToDouble(settings.getLong("gps_position_latitude", 0));
		this.gpsPositionLongitude = Double.longBitsToDouble(settings.getLong("gps_position_longitude", 0));
		
		// The same pattern repeats on the lines below. When the option is unlocked, the stored
		// preference wins and the resource default is only the fallback for a missing key. When it
		// is locked, any stored value is ignored, so a true gps_position saved earlier still loads
		// as GpsPositionDefault.
		this.gpsPosition = (!lockedGpsPosition ? settings.getBoolean("gps_position", App.context.getResources().getBoolean(R.bool.GpsPositionDefault)) : App.context.getResources().getBoolean(R.bool.GpsPositionDefault));
		this.birdCount = (!lockedBirdCount ? settings.getInt("bird_count", App.context.getResources().getInteger(R.integer.BirdCountDefault)) : App.context.getResources().getInteger(R.integer.BirdCountDefault));
		this.birdHuntMode = (!lockedBirdHuntMode ? settings.getBoolean("bird_hunt_mode", App.context.getResources().getBoolean(R.bool.BirdHuntModeDefault)) : App.context.getResources().getBoolean(R.bool.BirdHuntModeDefault));
		this.cloudSpeed = (!lockedCloudSpeed ? settings.getInt("cloud_speed", App.context.getResources().getInteger(R.integer.CloudSpeedDefault)) : App.context.getResources().getInteger(R.integer.CloudSpeedDefault));
		this.silhouette = (!lockedSilhouette ? settings.getBoolean("silhouette", App.context.getResources().getBoolean(R.bool.SilhouetteDefault)) : App.context.getResources().getBoolean(R.bool.SilhouetteDefault));
		// Read without a lock check, matching the unconditional write in saveCustom.
		this.timeOfDay = settings.getInt("time_of_day", App.context.getResources().getInteger(R.integer.TimeOfDayDefault));
		this.sunRise = (!lockedSunrise ? settings.getInt("sunrise", App.context.getResources().getInteger(R.integer.SunriseDefault)) : App.context.getResources().getInteger(R.integer.SunriseDefault));
		this.sunSet = (!lockedSunset ? settings.getInt("sunset", App.context.getResources().getInteger(R.integer.SunsetDefault)) : App.context.getResources().getInteger(R.integer.SunsetDefault));
		this.starCount = (!lockedStarCount ? settings.getInt("star_count", App.context.getResources().getInteger(R.integer.StarCountDefault)) : App.context.getResources().getInteger(R.integer.StarCountDefault));
		this.nightLight = (!lockedNightLight ? settings.getInt("night_light", App.context.getResources().getInteger(R.integer.NightLightDefault)) : App.context.getResources().getInteger(R.integer.NightLightDefault));
		this.nightSkyColor = (!lockedNightSkyColor ? settings.getInt("night_sky_color", App.context.getResources().getInteger(R.integer.NightSkyColorDefault)) : App.context.getResources().getInteger(R.integer.NightSkyColorDefault));
		this.shootingStars = (!lockedShootingStars ? settings.getBoolean("shooting_stars", App.context.getResources().getBoolean(R.bool.ShootingStarsDefault)) : App.context.getResources().getBoolean(R.bool.ShootingStarsDefault));
		this.twinklingStars = (!lockedTwinklingStars ? settings.getBoolean("twinkling_stars", App.context.getResources().getBoolean(R.bool.TwinklingStarsDefault)) : App.context.getResources().getBoolean(R.bool.TwinklingStarsDefault));
		this.moonSize = (!lockedMoonSize ? settings.getInt("moon_size", App.context.getResources().getInteger(R.integer.MoonSizeDefault)) : App.context.getResources().getInteger(R.integer.MoonSizeDefault));
		this.moonHorizontal = (!lockedMoonHorizontal ? settings.getInt("moon_horizontal", App.context.getResources().getInteger(R.integer.MoonHorizontalDefault)) : App.context.getResources().getInteger(R.integer.MoonHorizontalDefault));
		this.moonVertical = (!lockedMoonVertical ? settings.getInt("moon_vertical", App.context.getResources().getInteger(R.integer.MoonVerticalDefault)) : App.context.getResources().getInteger(R.integer.MoonVerticalDefault));
		// Read with no lock check, and its fallback is the literal 30 rather than a resource
		// default.
		this.sunSpinSpeed = settings.getInt("sun_spin_speed", 30);
		this.sun = (!lockedShowSun ? settings.getBoolean("sun", App.context.getResources().getBoolean(R.bool.ShowSunDefault)) : App.context.getResources().getBoolean(R.bool.ShowSunDefault));
		this.cloudModels = (!lockedCloudModels ? settings.getInt("cloud_models", App.context.getResources().getInteger(R.integer.CloudModelsDefault)) : App.context.getResources().getInteger(R.integer.CloudModelsDefault));
		this.highClouds = (!lockedHighClouds ? settings.getBoolean("high_clouds", App.context.getResources().getBoolean(R.bool.HighCloudsDefault)) : App.context.getResources().getBoolean(R.bool.HighCloudsDefault));
		this.lowClouds = (!lockedLowClouds ? settings.getBoolean("low_clouds", App.context.getResources().getBoolean(R.bool.LowCloudsDefault)) : App.context.getResources().getBoolean(R.bool.LowCloudsDefault));
	}

	/**
	 * Superclass values go into the editor first. Every key written here must match the key read
	 * in loadCustom, or the value will not survive a round trip.
	 */
	@Override
	public void saveCustom(SharedPreferences.Editor editor)
	{
		super.saveCustom(editor);

		editor.putInt("bird_hunt_shots", birdHuntShots);
		editor.putInt("bird_hunt_hits", birdHuntHits);
		editor.putInt("bird_hunt_kills", birdHuntKills);
		editor.putInt("bird_hunt_direct_kills", birdHuntDirectKills);
		// Debug log line emitted on every save, showing only the shot counter.
		Log.d("landscape", "saved settings: " + birdHuntShots);

		// SharedPreferences has no double type, and putFloat would lose precision, so the bits go
		// in as a long.
		editor.putLong("gps_position_latitude", Double.doubleToLongBits(this.gpsPositionLatitude));
		editor.putLong("gps_position_longitude", Double.doubleToLongBits(this.gpsPositionLongitude));
		
		editor.putLong("last_gps_check", this.lastGpsCheck);
		editor.putLong("last_sunrise_sunset_calculation", this.lastSunriseSunsetCalculation);
		
		// Skipping a locked option leaves the value stored earlier. loadCustom ignores it while
		// the lock holds, but it comes back into effect if the lock resource later becomes false.
		if (!lockedBirdCount)
			editor.putInt("bird_count", this.birdCount);
		
		if (!lockedGpsPosition)
			editor.putBoolean("gps_position", this.gpsPosition);
		
		if (!lockedBirdHuntMode)
			editor.putBoolean("bird_hunt_mode", this.birdHuntMode);
		
		if (!lockedCloudSpeed)
			editor.putInt("cloud_speed", this.cloudSpeed);
		
		// Written unconditionally, like birdHuntShots and the timestamps.
		editor.putInt("time_of_day", this.timeOfDay);
		
		if (!lockedSunrise)
			editor.putInt("sunrise", this.sunRise);
		
		if (!lockedSunset)
			editor.putInt("sunset", this.sunSet);
		
		if (!lockedSilhouette)
			editor.putBoolean("silhouette", this.silhouette);
		
		if (!lockedStarCount)
			editor.putInt("star_count", this.starCount);
		
		if (!lockedNightLight)
			editor.putInt("night_light", this.nightLight);
		
		if (!lockedNightSkyColor)
			editor.putInt("night_sky_color", this.nightSkyColor);
		
		if (!lockedTwinklingStars)
			editor.putBoolean("twinkling_stars", this.twinklingStars);
		
		if (!lockedShootingStars)
			editor.putBoolean("shooting_stars", this.shootingStars);
		
		if (!lockedMoonSize)
			editor.putInt("moon_size", this.moonSize);
		
		if (!lockedMoonHorizontal)
			editor.putInt("moon_horizontal", this.moonHorizontal);
		
		if (!lockedMoonVertical)
			editor.putInt("moon_vertical", this.moonVertical);
		
		if (!lockedSunSpinSpeed)
			editor.putInt("sun_spin_speed", this.sunSpinSpeed);
		
		if (!lockedShowSun)
			editor.putBoolean("sun", this.sun);
		
		if (!lockedCloudModels)
			editor.putInt("cloud_models", this.cloudModels);
		
		if (!lockedHighClouds)
			editor.putBoolean("high_clouds", this.highClouds);
		
		if (!lockedLowClouds)
			editor.putBoolean("low_clouds", this.lowClouds);
	}
	
	/**
	 * Resets only the options whose control id is absent from freeControls; listed options keep
	 * their current values. This method does not consult the lock flags, and it leaves the cloud,
	 * sun, sun spin, silhouette and moon position fields untouched.
	 */
	@Override
	public void loadDefaults()
	{
		super.loadDefaults();
	
		// Matching is a plain substring test on a string fetched again for each check. For
		// example, with freeControls "sbBirdCount cbGpsPosition", gpsPosition and birdCount keep
		// their values and the other options listed here reset. An id contained inside a longer
		// listed id would also count as present.
		if (!App.context.getResources().getString(R.string.freeControls).contains("cbGpsPosition"))
			this.gpsPosition = App.context.getResources().getBoolean(R.bool.GpsPositionDefault);
		if (!App.context.getResources().getString(R.string.freeControls).contains("sbBirdCount"))
			this.birdCount = App.context.getResources().getInteger(R.integer.BirdCountDefault);
		if (!App.context.getResources().getString(R.string.freeControls).contains("cbBirdHuntMode"))
			this.birdHuntMode = App.context.getResources().getBoolean(R.bool.BirdHuntModeDefault);
		if (!App.context.getResources().getString(R.string.freeControls).contains("sbTimeOfDay"))
			this.timeOfDay = App.context.getResources().getInteger(R.integer.TimeOfDayDefault);
		if (!App.context.getResources().getString(R.string.freeControls).contains("sbSunrise"))
			this.sunRise = App.context.getResources().getInteger(R.integer.SunriseDefault);
		if (!App.context.getResources().getString(R.string.freeControls).contains("sbSunset"))
			this.sunSet = App.context.getResources().getInteger(R.integer.SunsetDefault);
		if (!App.context.getResources().getString(R.string.freeControls).contains("sbStarCount"))
			this.starCount = App.context.getResources().getInteger(R.integer.StarCountDefault);
		if (!App.context.getResources().getString(R.string.freeControls).contains("cbTwinklingStars"))
			this.twinklingStars = App.context.getResources().getBoolean(R.bool.TwinklingStarsDefault);
		if (!App.context.getResources().getString(R.string.freeControls).contains("cbShootingStars"))
			this.shootingStars = App.context.getResources().getBoolean(R.bool.ShootingStarsDefault);
		if (!App.context.getResources().getString(R.string.freeControls).contains("sbMoonSize"))
			this.moonSize = App.context.getResources().getInteger(R.integer.MoonSizeDefault);
		if (!App.context.getResources().getString(R.string.freeControls).contains("sbNightLight"))
			this.nightLight = App.context.getResources().getInteger(R.integer.NightLightDefault);
		// nightSkyColor is reset the same way from NightSkyColorDefault, whatever value loadCustom
		// or the user set before.
		if (!App.context.getResources().getString(R.string.freeControls).contains("sbNightSkyColor"))
			this.nightSkyColor = App.context.getResources().getInteger(R.integer.NightSkyColorDefault);
	}
}
