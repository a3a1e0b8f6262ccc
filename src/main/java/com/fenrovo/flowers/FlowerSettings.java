/*
 * Holds the user-adjustable values for the flower scene: model choices, counts, sizes, ground,
 * background, particle and butterfly settings. It reads and writes them through SharedPreferences
 * and falls back to integer and boolean app resources. For each setting, a resource flag can lock
 * it to its resource default, so it is neither read from nor written to preferences. loadCustom
 * has to run before saveCustom, because it fills the lock flags; until then every flag is false
 * and saveCustom writes every key. loadDefaults resets values to the resource defaults, except for
 * the controls named in the freeControls string resource.
 */
package com.fenrovo.flowers;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenrovo.landscapewallpaper.LandscapeSettings;
import com.fenrovo.opengl.App;

public class FlowerSettings extends LandscapeSettings {

	/**
	 * The model fields store whatever integer the preference or resource holds; no range check is
	 * done here.
	 */
	public int flowerModels;
	public int grassModels;
	public int particleModels;
	/**
	 * Starts at 0, and none of loadCustom, saveCustom or loadDefaults assigns it.
	 */
	public int butterflyModels = 0;
	public int flowerRowCount;
	public int flowerCount;
	public int flowerSize;
	public int groundLevel;
	public int groundAngle;
	public int grassRowCount;
	public int backgroundModel;
	public int backgroundDistance;
	public int maxDistance;
	public int particleCount;
	public int particleSize;
	public int butterflyCount;
	public int swayLevel;
	public boolean randomFlowerOrder;
	public boolean showGrass;
	public boolean showBackground;

	/**
	 * Lock flags come only from boolean resources, read at the start of loadCustom; a true flag
	 * pins its setting to the resource default and stops it from being saved.
	 */
	public boolean lockedFlowerModels;
	public boolean lockedGrassModels;
	public boolean lockedParticleModels;
	public boolean lockedFlowerRowCount;
	public boolean lockedFlowerCount;
	public boolean lockedFlowerSize;
	public boolean lockedMaxDistance;
	public boolean lockedGroundAngle;
	public boolean lockedGroundLevel;
	public boolean lockedShowGrass;
	public boolean lockedGrassRowCount;
	public boolean lockedBackgroundModel;
	public boolean lockedShowBackground;
	public boolean lockedBackgroundDistance;
	public boolean lockedRandomFlowerOrder;
	public boolean lockedParticleCount;
	public boolean lockedParticleSize;
	public boolean lockedButterflyCount;

	/**
	 * Hands the context straight to LandscapeSettings; the settings below stay at their Java
	 * defaults (0 or false) until loadCustom or loadDefaults runs.
	 */
	public FlowerSettings(Context context) {
		super(context);
	}
	
	/**
	 * Runs the parent's loading first, then sets all eighteen lock flags, and only then reads each
	 * setting, because every value branch tests its flag.
	 */
	public void loadCustom(SharedPreferences sp) {
		super.loadCustom(sp);
		// Resources come from the App-wide context, not from the one given to the constructor.
		Context context = App.context;
		lockedFlowerModels = context.getResources().getBoolean(R.bool.LockedFlowerModels);
		lockedGrassModels = context.getResources().getBoolean(R.bool.LockedGrassModels);
		lockedParticleModels = context.getResources().getBoolean(R.bool.LockedParticleModels);
		lockedFlowerRowCount = context.getResources().getBoolean(R.bool.LockedFlowerRowCount);
		lockedFlowerCount = context.getResources().getBoolean(R.bool.LockedFlowerCount);
		lockedFlowerSize = context.getResources().getBoolean(R.bool.LockedFlowerSize);
		lockedMaxDistance = context.getResources().getBoolean(R.bool.LockedMaxDistance);
		lockedGroundAngle = context.getResources().getBoolean(R.bool.LockedGroundAngle);
		lockedGroundLevel = context.getResources().getBoolean(R.bool.LockedGroundLevel);
		lockedShowGrass = context.getResources().getBoolean(R.bool.LockedShowGrass);
		lockedGrassRowCount = context.getResources().getBoolean(R.bool.LockedGrassRowCount);
		lockedBackgroundModel = context.getResources().getBoolean(R.bool.LockedBackgroundModel);
		lockedShowBackground = context.getResources().getBoolean(R.bool.LockedShowBackground);
		lockedBackgroundDistance = context.getResources().getBoolean(R.bool.LockedBackgroundDistance);
		lockedRandomFlowerOrder = context.getResources().getBoolean(R.bool.LockedRandomFlowerOrder);
		lockedParticleCount = context.getResources().getBoolean(R.bool.LockedParticleCount);
		lockedParticleSize = context.getResources().getBoolean(R.bool.LockedParticleSize);
		lockedButterflyCount = context.getResources().getBoolean(R.bool.LockedButterflyCount);
		
		// Each pair follows one rule: when unlocked, the stored preference wins and the resource
		// default covers a missing key; when locked, the resource default is used even if the key
		// exists. For example, a saved flower_models of 3 under an unlocked flag gives 3, and the
		// same 3 under a locked flag is ignored.
		if(!lockedFlowerModels)	flowerModels = sp.getInt("flower_models", context.getResources().getInteger(R.integer.FlowerModelsDefault));
		else flowerModels = context.getResources().getInteger(R.integer.FlowerModelsDefault);
		if(!lockedGrassModels) grassModels = sp.getInt("grass_models", context.getResources().getInteger(R.integer.GrassModelsDefault));
		else grassModels = context.getResources().getInteger(R.integer.GrassModelsDefault);
		if(!lockedParticleModels) particleModels = sp.getInt("particle_models", context.getResources().getInteger(R.integer.ParticleModelsDefault));
		else particleModels = context.getResources().getInteger(R.integer.ParticleModelsDefault);
		if(!lockedFlowerSize) flowerSize = sp.getInt("flower_size", context.getResources().getInteger(R.integer.FlowerSizeDefault));
		else flowerSize = context.getResources().getInteger(R.integer.FlowerSizeDefault);
		if(!lockedFlowerCount) flowerCount = sp.getInt("flower_count", context.getResources().getInteger(R.integer.FlowerCountDefault));
		else flowerCount = context.getResources().getInteger(R.integer.FlowerCountDefault);
		if(!lockedFlowerRowCount) flowerRowCount = sp.getInt("flower_row_count", context.getResources().getInteger(R.integer.FlowerRowCountDefault));
		else flowerRowCount = context.getResources().getInteger(R.integer.FlowerRowCountDefault);
		// Boolean settings use the same rule through getBoolean and bool resources.
		if(!lockedRandomFlowerOrder) randomFlowerOrder = sp.getBoolean("random_flower_order", context.getResources().getBoolean(R.bool.RandomFlowerOrderDefault));
		else randomFlowerOrder = context.getResources().getBoolean(R.bool.RandomFlowerOrderDefault);
		if(!lockedMaxDistance) maxDistance = sp.getInt("max_distance", context.getResources().getInteger(R.integer.MaxDistanceDefault));
		else maxDistance = context.getResources().getInteger(R.integer.MaxDistanceDefault);
		if(!lockedGroundLevel) groundLevel = sp.getInt("ground_level", context.getResources().getInteger(R.integer.GroundLevelDefault));
		else groundLevel = context.getResources().getInteger(R.integer.GroundLevelDefault);
		if(!lockedGroundAngle) groundAngle = sp.getInt("ground_angle", context.getResources().getInteger(R.integer.GroundAngleDefault));
		else groundAngle = context.getResources().getInteger(R.integer.GroundAngleDefault);
		if(!lockedGrassRowCount) grassRowCount = sp.getInt("grass_row_count", context.getResources().getInteger(R.integer.GrassRowCountDefault));
		else grassRowCount = context.getResources().getInteger(R.integer.GrassRowCountDefault);
		if(!lockedShowGrass) showGrass = sp.getBoolean("show_grass", context.getResources().getBoolean(R.bool.ShowGrassDefault));
		else showGrass = context.getResources().getBoolean(R.bool.ShowGrassDefault);

		// Background settings follow the same locked/unlocked rule as the plant settings above.
		if(!lockedBackgroundModel) backgroundModel = sp.getInt("background_model", context.getResources().getInteger(R.integer.BackgroundModelDefault));
		else backgroundModel = context.getResources().getInteger(R.integer.BackgroundModelDefault);
		if(!lockedShowBackground) showBackground = sp.getBoolean("show_background", context.getResources().getBoolean(R.bool.ShowBackgroundDefault));
		else showBackground = context.getResources().getBoolean(R.bool.ShowBackgroundDefault);
		if(!lockedBackgroundDistance) backgroundDistance = sp.getInt("background_distance", context.getResources().getInteger(R.integer.BackgroundDistanceDefault));
		else backgroundDistance = context.getResources().getInteger(R.integer.BackgroundDistanceDefault);
		if(!lockedParticleCount) particleCount = sp.getInt("particle_count", context.getResources().getInteger(R.integer.ParticleCountDefault));
		else particleCount = context.getResources().getInteger(R.integer.ParticleCountDefault);
		if(!lockedParticleSize) particleSize = sp.getInt("particle_size", context.getResources().getInteger(R.integer.ParticleSizeDefault));
		else particleSize = context.getResources().getInteger(R.integer.ParticleSizeDefault);

		// The butterfly count follows the same rule; butterflyModels has no entry like this.
		if(!lockedButterflyCount) butterflyCount = sp.getInt("butterfly_count", context.getResources().getInteger(R.integer.ButterflyCountDefault));
		else butterflyCount = context.getResources().getInteger(R.integer.ButterflyCountDefault);
	}
	
	/**
	 * Writes only the unlocked settings, after the parent's entries. A locked key is neither
	 * written nor removed, so any value already stored under it stays in the preferences.
	 * loadCustom still ignores that value while the lock holds. Nothing is committed here; the
	 * editor's owner has to apply or commit it.
	 */
	public void saveCustom(SharedPreferences.Editor editor) {
		super.saveCustom(editor);
		// The order of these puts does not matter, since each one writes its own key.
		if(!lockedFlowerModels) editor.putInt("flower_models", flowerModels);
		if(!lockedGrassModels) editor.putInt("grass_models", grassModels);
		if(!lockedParticleModels) editor.putInt("particle_models", particleModels);
		if(!lockedFlowerCount) editor.putInt("flower_count", flowerCount);
		if(!lockedFlowerRowCount) editor.putInt("flower_row_count", flowerRowCount);
		if(!lockedParticleSize) editor.putInt("particle_size", particleSize);
		if(!lockedFlowerSize) editor.putInt("flower_size", flowerSize);
		if(!lockedGroundLevel) editor.putInt("ground_level", groundLevel);
		if(!lockedRandomFlowerOrder) editor.putBoolean("random_flower_order", randomFlowerOrder);
		if(!lockedGrassRowCount) editor.putInt("grass_row_count", grassRowCount);
		if(!lockedShowGrass) editor.putBoolean("show_grass", showGrass);

		if(!lockedBackgroundModel) editor.putInt("background_model", backgroundModel);
		if(!lockedShowBackground) editor.putBoolean("show_background", showBackground);
		
		if(!lockedGroundAngle) editor.putInt("ground_angle", groundAngle);
		if(!lockedMaxDistance) editor.putInt("max_distance", maxDistance);
		if(!lockedBackgroundDistance) editor.putInt("background_distance", backgroundDistance);
		if(!lockedParticleCount) editor.putInt("particle_count", particleCount);

		if(!lockedButterflyCount) editor.putInt("butterfly_count", butterflyCount);
	}

	/**
	 * Resets each setting to its resource default unless that setting's control name appears in
	 * the freeControls string. Named settings keep their current value. The lock flags are not
	 * read here, so a locked setting is reset as well unless it is listed.
	 */
	public void loadDefaults() {
		super.loadDefaults();
		Context context = App.context;
		
		// The check is a plain substring test on the whole resource string. With freeControls
		// containing "spnFlowerModels,sbFlowerSize", flowerModels and flowerSize keep their values
		// and every other setting is reset. A control name that happens to sit inside a longer
		// listed name would also count as listed.
		if(!context.getResources().getString(R.string.freeControls).contains("spnFlowerModels")) flowerModels = context.getResources().getInteger(R.integer.FlowerModelsDefault);
		if(!context.getResources().getString(R.string.freeControls).contains("spnGrassModels")) grassModels = context.getResources().getInteger(R.integer.GrassModelsDefault);
		if(!context.getResources().getString(R.string.freeControls).contains("spnParticleModels")) particleModels = context.getResources().getInteger(R.integer.ParticleModelsDefault);
		// Control names mix the prefixes spn, sb and cb, and each one must match its text in
		// freeControls exactly, case included.
		if(!context.getResources().getString(R.string.freeControls).contains("sbMaxDistance")) maxDistance = context.getResources().getInteger(R.integer.MaxDistanceDefault);
		if(!context.getResources().getString(R.string.freeControls).contains("sbGroundAngle")) groundAngle = context.getResources().getInteger(R.integer.GroundAngleDefault);
		if(!context.getResources().getString(R.string.freeControls).contains("sbGroundLevel")) groundLevel = context.getResources().getInteger(R.integer.GroundLevelDefault);
		if(!context.getResources().getString(R.string.freeControls).contains("sbFlowerSize")) flowerSize = context.getResources().getInteger(R.integer.FlowerSizeDefault);
		if(!context.getResources().getString(R.string.freeControls).contains("sbFlowerCount")) flowerCount = context.getResources().getInteger(R.integer.FlowerCountDefault);
		if(!context.getResources().getString(R.string.freeControls).contains("sbFlowerRowCount")) flowerRowCount = context.getResources().getInteger(R.integer.FlowerRowCountDefault);
		if(!context.getResources().getString(R.string.freeControls).contains("sbGrassRowCount")) grassRowCount = context.getResources().getInteger(R.integer.GrassRowCountDefault);
		// showGrass is matched against "sbShowGrass", while showBackground and randomFlowerOrder
		// below use the cb prefix.
		if(!context.getResources().getString(R.string.freeControls).contains("sbShowGrass")) showGrass = context.getResources().getBoolean(R.bool.ShowGrassDefault);

		if(!context.getResources().getString(R.string.freeControls).contains("spnBackgroundModel")) backgroundModel = context.getResources().getInteger(R.integer.BackgroundModelDefault);
		if(!context.getResources().getString(R.string.freeControls).contains("sbBackgroundDistance")) backgroundDistance = context.getResources().getInteger(R.integer.BackgroundDistanceDefault);
		if(!context.getResources().getString(R.string.freeControls).contains("cbShowBackground")) showBackground = context.getResources().getBoolean(R.bool.ShowBackgroundDefault);
		if(!context.getResources().getString(R.string.freeControls).contains("sbParticleCount")) particleCount = context.getResources().getInteger(R.integer.ParticleCountDefault);
		if(!context.getResources().getString(R.string.freeControls).contains("sbParticleSize")) particleSize = context.getResources().getInteger(R.integer.ParticleSizeDefault);

		// Both the listed and the reset case leave the lock flags untouched.
		if(!context.getResources().getString(R.string.freeControls).contains("cbRandomFlowerOrder")) randomFlowerOrder = context.getResources().getBoolean(R.bool.RandomFlowerOrderDefault);

		// As with every line above, an empty freeControls string resets this setting.
		if(!context.getResources().getString(R.string.freeControls).contains("sbButterflyCount")) butterflyCount = context.getResources().getInteger(R.integer.ButterflyCountDefault);
	}
	
}
