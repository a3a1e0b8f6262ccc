/*
 * Settings screen for a flower wallpaper, built on the landscape wallpaper activity. The overrides
 * expect registerHelper and registerSettings to run before initControls, because initControls
 * fills spinners from the helper h and hides controls based on flags in the settings object s.
 * initControls binds the views and attaches listeners that copy control values into s and call
 * saveSettings. setValues then copies s back into the controls, so it must run after initControls
 * has bound them. Controls whose lock flag is set in s are hidden, and their spinners are left
 * unset.
 */
package com.fenrovo.flowers;

import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenrovo.glwallpaper.GLWallpaperHelper;
import com.fenrovo.glwallpaper.GLWallpaperSettings;
import com.fenrovo.landscapewallpaper.LandscapeActivity;

/**
 * Adds the flower, vegetation, background and particle controls on top of what LandscapeActivity
 * provides, keeping typed references to the shared helper and settings objects.
 */
public class FlowerActivity extends LandscapeActivity {
	/**
	 * The button and the layout it collapses or expands; both the click handler and initControls
	 * pass this pair to expandCollapse.
	 */
	public Button btnFlowerSettings;
	public LinearLayout llFlowerSettings;
	public TextView txtFlowerModels, txtGrassModels, txtBackgroundModel;
	public TextView txtFlowerCount, txtFlowerRowCount, txtFlowerSize, txtMaxDistance, txtGroundAngle, txtGroundLevel;
	public TextView txtParticleCount, txtParticleSize, txtButterflyCount, txtParticleModels;
	public TextView txtBackgroundDistance, txtSpeed;
	/**
	 * Spinners and seek bars stay null until initControls binds them, and the null checks there
	 * limit lookup and listener setup to one run per instance.
	 */
	public Spinner spnFlowerModels, spnGrassModels, spnBackgroundModel, spnParticleModels;
	public SeekBar sbFlowerCount, sbFlowerRowCount, sbFlowerSize, sbMaxDistance, sbGroundAngle, sbGroundLevel;
	public SeekBar sbParticleCount, sbParticleSize, sbButterflyCount;
	public SeekBar sbBackgroundDistance;
	public CheckBox cbShowGrass, cbShowBackground, cbRandomFlowerOrder;
	
	/**
	 * Narrowed views of the objects passed to registerHelper and registerSettings; the casts throw
	 * ClassCastException if other types are passed.
	 */
	public FlowerHelper h;
	public FlowerSettings s;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
	}
	
	/**
	 * Calls the base first and then keeps a FlowerHelper-typed alias, so the base class and this
	 * class share one helper instance.
	 */
	@Override
	public void registerHelper(GLWallpaperHelper helper) {
		super.registerHelper(helper);
		h = (FlowerHelper) helper;
	}

	@Override
	public void registerSettings(GLWallpaperSettings settings) {
		super.registerSettings(settings);
		s = (FlowerSettings) settings;
	}
	
	/**
	 * Checkboxes and text labels are looked up again on every call, but spinners and seek bars are
	 * bound only while their fields are null. Listeners that read label fields, such as
	 * txtFlowerCount, therefore use whatever view was looked up most recently.
	 */
	@Override
	public void initControls() {
		super.initControls();
		
		btnFlowerSettings = (Button) findViewById(R.id.btnFlowerSettings);
		llFlowerSettings = (LinearLayout) findViewById(R.id.llFlowerSettings);
		
		cbShowGrass = (CheckBox) findViewById(R.id.cbShowGrass);
		cbShowBackground = (CheckBox) findViewById(R.id.cbShowBackground);
		cbRandomFlowerOrder = (CheckBox) findViewById(R.id.cbRandomFlowerOrder);

		txtFlowerCount = (TextView) findViewById(R.id.txtFlowerCount);
		txtFlowerModels = (TextView) findViewById(R.id.txtFlowerModels);
		txtGrassModels = (TextView) findViewById(R.id.txtGrassModels);
		txtParticleModels = (TextView) findViewById(R.id.txtParticleModels);
		
		// The adapter shows the helper's flower names, using one layout for the closed spinner and
		// another for drop-down rows, so h must already be registered here.
		if (spnFlowerModels == null) {
			spnFlowerModels = (Spinner) findViewById(R.id.spnFlowerModels);
			spnFlowerModels.setPrompt("Select Foreground");
			
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_closed_item, h.getFlowerStrings());
	        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
	        spnFlowerModels.setAdapter(adapter);		
	        
	        spnFlowerModels.setOnItemSelectedListener(new OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					
					// Selections within 600 ms of activityStartTime count as the spinner's own
					// automatic selection and are only logged, so the stored value is not
					// overwritten. For example, with a start of 10000 ms, an event at 10400 gives
					// 10000 > 9800 and is ignored, while one at 10700 gives 10000 > 10100, which
					// is false, so it is saved.
					if(activityStartTime > SystemClock.uptimeMillis() - 600) {
						// spinner auto select!
						Log.d("flowers", "spinner auto select");
					} else {
						// Clamps only from above, to the last valid index: with 5 names, position
						// 7 becomes 4. The stored value is the list index, not the name.
						if (position >= h.getFlowerStrings().length) position = h.getFlowerStrings().length - 1;
						s.flowerModels = position;
						saveSettings();
					}
				}

				public void onNothingSelected(AdapterView<?> adapter) {}
	        });
		}
		
		// Same pattern as the flower spinner, but backed by the helper's grass names and storing
		// into s.grassModels.
		if (spnGrassModels == null) {
			spnGrassModels = (Spinner) findViewById(R.id.spnGrassModels);
			spnGrassModels.setPrompt("Select Vegetation");
			
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_closed_item, h.getGrassStrings());
	        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
	        spnGrassModels.setAdapter(adapter);		
	        
	        spnGrassModels.setOnItemSelectedListener(new OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					
					if(activityStartTime > SystemClock.uptimeMillis() - 600) {
						// spinner auto select!
						Log.d("flowers", "spinner auto select");
					} else {
						if (position >= h.getGrassStrings().length) position = h.getGrassStrings().length - 1;
						s.grassModels = position;
						saveSettings();
					}			
				}

				public void onNothingSelected(AdapterView<?> adapter) {}
	        });
		}	
		
		// Same pattern again, for particle names and s.particleModels.
		if (spnParticleModels == null) {
			spnParticleModels = (Spinner) findViewById(R.id.spnParticleModels);
			spnParticleModels.setPrompt("Select Particles");
			
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_closed_item, h.getParticleStrings());
	        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
	        spnParticleModels.setAdapter(adapter);		
	        
	        spnParticleModels.setOnItemSelectedListener(new OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					
					if(activityStartTime > SystemClock.uptimeMillis() - 600) {
						// spinner auto select!
						Log.d("flowers", "spinner auto select");
					} else {
						if (position >= h.getParticleStrings().length) position = h.getParticleStrings().length - 1;
						s.particleModels = position;
						saveSettings();
					}			
				}

				public void onNothingSelected(AdapterView<?> adapter) {}
	        });
		}	
		
		// The seek bar's range is 0 to the FlowerCountMax integer resource. Setting the max before
		// setValues calls setProgress matters, because SeekBar clamps progress to its max.
		if (sbFlowerCount == null) {
			sbFlowerCount = (SeekBar) findViewById(R.id.sbFlowerCount);
			int max = getResources().getInteger(R.integer.FlowerCountMax);
			sbFlowerCount.setMax(max);
			sbFlowerCount.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				// Saves only when the finger lifts, so a drag produces one save rather than one
				// per step.
				public void onStopTrackingTouch(SeekBar seekBar) {
					s.flowerCount = seekBar.getProgress();
					saveSettings();
				}

				public void onStartTrackingTouch(SeekBar seekBar) {}

				// Updates only the label. fromUser is not checked, so programmatic setProgress
				// calls from setValues also refresh the text, for example "<flowerCount string>:
				// 12".
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					txtFlowerCount.setText(getString(R.string.flowerCount) + ": " + progress);
				}
			});						
		}

		txtFlowerRowCount = (TextView) findViewById(R.id.txtFlowerRowCount);
		
		// The row count range comes from the FlowerRowCountMax resource and is saved the same way
		// as the flower count.
		if (sbFlowerRowCount == null) {
			sbFlowerRowCount = (SeekBar) findViewById(R.id.sbFlowerRowCount);
			int max = getResources().getInteger(R.integer.FlowerRowCountMax);
			sbFlowerRowCount.setMax(max);
			sbFlowerRowCount.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				public void onStopTrackingTouch(SeekBar seekBar) {
					s.flowerRowCount = seekBar.getProgress();
					saveSettings();
				}

				public void onStartTrackingTouch(SeekBar seekBar) {}

				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					txtFlowerRowCount.setText(getString(R.string.flowerRowCount) + ": " + progress);
				}
			});						
		}	
		
		txtFlowerSize = (TextView) findViewById(R.id.txtFlowerSize);
		
		// No setMax call here, so the range is whatever the layout or SeekBar default provides;
		// stored values above it are clamped when displayed.
		if (sbFlowerSize == null) {
			sbFlowerSize = (SeekBar) findViewById(R.id.sbFlowerSize);
			sbFlowerSize.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				public void onStopTrackingTouch(SeekBar seekBar) {
					s.flowerSize = seekBar.getProgress();
					saveSettings();
				}

				public void onStartTrackingTouch(SeekBar seekBar) {}

				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					txtFlowerSize.setText(getString(R.string.flowerSize) + ": " + progress);
				}
			});						
		}	
		

		txtMaxDistance = (TextView) findViewById(R.id.txtMaxDistance);
		
		// Like flower size, the range is not set here and the value is saved only on release.
		if (sbMaxDistance == null) {
			sbMaxDistance = (SeekBar) findViewById(R.id.sbMaxDistance);
			sbMaxDistance.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				public void onStopTrackingTouch(SeekBar seekBar) {
					s.maxDistance = seekBar.getProgress();
					saveSettings();
				}

				public void onStartTrackingTouch(SeekBar seekBar) {}

				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					txtMaxDistance.setText(getString(R.string.maxDistance) + ": " + progress);
				}
			});						
		}	
		
		txtGroundAngle = (TextView) findViewById(R.id.txtGroundAngle);
		
		// The ground angle is stored as the raw progress integer; any conversion to an angle
		// happens wherever s is consumed.
		if (sbGroundAngle == null) {
			sbGroundAngle = (SeekBar) findViewById(R.id.sbGroundAngle);
			sbGroundAngle.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				public void onStopTrackingTouch(SeekBar seekBar) {
					s.groundAngle = seekBar.getProgress();
					saveSettings();
				}

				public void onStartTrackingTouch(SeekBar seekBar) {}

				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					txtGroundAngle.setText(getString(R.string.groundAngle) + ": " + progress);
				}
			});						
		}
		
		txtGroundLevel = (TextView) findViewById(R.id.txtGroundLevel);
		
		// The ground level is also kept as raw progress.
		if (sbGroundLevel == null) {
			sbGroundLevel = (SeekBar) findViewById(R.id.sbGroundLevel);
			sbGroundLevel.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				public void onStopTrackingTouch(SeekBar seekBar) {
					s.groundLevel = seekBar.getProgress();
					saveSettings();
				}

				public void onStartTrackingTouch(SeekBar seekBar) {}

				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					txtGroundLevel.setText(getString(R.string.groundLevel) + ": " + progress);
				}
			});						
		}	
		
		txtBackgroundModel = (TextView) findViewById(R.id.txtBackgroundModel);
		
		// The background spinner is backed by the helper's background names and uses the same 600
		// ms guard and clamping as the others.
		if (spnBackgroundModel == null) {
			spnBackgroundModel = (Spinner) findViewById(R.id.spnBackgroundModel);
			spnBackgroundModel.setPrompt("Select Background");
			
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_closed_item, h.getBackgroundStrings());
	        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
	        spnBackgroundModel.setAdapter(adapter);		
	        
	        spnBackgroundModel.setOnItemSelectedListener(new OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					
					if(activityStartTime > SystemClock.uptimeMillis() - 600) {
						// spinner auto select!
						Log.d("flowers", "spinner auto select");
					} else {
						if (position >= h.getBackgroundStrings().length) position = h.getBackgroundStrings().length - 1;
						s.backgroundModel = position;
						saveSettings();
					}			
				}

				public void onNothingSelected(AdapterView<?> adapter) {}
	        });
		}
		
		txtBackgroundDistance = (TextView) findViewById(R.id.txtBackgroundDistance);
		
		// The background distance uses the same release-to-save pattern, with no explicit max.
		if (sbBackgroundDistance == null) {
			sbBackgroundDistance = (SeekBar) findViewById(R.id.sbBackgroundDistance);
			sbBackgroundDistance.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				public void onStopTrackingTouch(SeekBar seekBar) {
					s.backgroundDistance = seekBar.getProgress();
					saveSettings();
				}

				public void onStartTrackingTouch(SeekBar seekBar) {}

				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					txtBackgroundDistance.setText(getString(R.string.backgroundDistance) + ": " + progress);
				}
			});						
		}			
		
		txtParticleCount = (TextView) findViewById(R.id.txtParticleCount);
		
		// The particle count range comes from the ParticleCountMax resource.
		if (sbParticleCount == null) {
			sbParticleCount = (SeekBar) findViewById(R.id.sbParticleCount);
			int max = getResources().getInteger(R.integer.ParticleCountMax);
			sbParticleCount.setMax(max);
			sbParticleCount.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				public void onStopTrackingTouch(SeekBar seekBar) {
					s.particleCount = seekBar.getProgress();
					saveSettings();
				}

				public void onStartTrackingTouch(SeekBar seekBar) {}

				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					txtParticleCount.setText(getString(R.string.particleCount) + ": " + progress);
				}
			});						
		}		
		
		txtParticleSize = (TextView) findViewById(R.id.txtParticleSize);
		
		// The particle size is saved on release, with its range left to the layout.
		if (sbParticleSize == null) {
			sbParticleSize = (SeekBar) findViewById(R.id.sbParticleSize);
			sbParticleSize.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				public void onStopTrackingTouch(SeekBar seekBar) {
					s.particleSize = seekBar.getProgress();
					saveSettings();
				}

				public void onStartTrackingTouch(SeekBar seekBar) {}

				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					txtParticleSize.setText(getString(R.string.particleSize) + ": " + progress);
				}
			});						
		}	
		
		txtButterflyCount = (TextView) findViewById(R.id.txtButterflyCount);
		
		// The butterfly count is saved on release, with no explicit max.
		if (sbButterflyCount == null) {
			sbButterflyCount = (SeekBar) findViewById(R.id.sbButterflyCount);
			sbButterflyCount.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				public void onStopTrackingTouch(SeekBar seekBar) {
					s.butterflyCount = seekBar.getProgress();
					saveSettings();
				}

				public void onStartTrackingTouch(SeekBar seekBar) {}

				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					txtButterflyCount.setText(getString(R.string.butterflyCount) + ": " + progress);
				}
			});						
		}	
		
		// View.GONE removes both label and control from layout, leaving no gap. The underlying
		// value in s is untouched and keeps being used.
		if (s.lockedFlowerModels) {
			txtFlowerModels.setVisibility(View.GONE);
			spnFlowerModels.setVisibility(View.GONE);
		}
		
		if (s.lockedGrassModels) {
			txtGrassModels.setVisibility(View.GONE);
			spnGrassModels.setVisibility(View.GONE);
		}
		
		if (s.lockedBackgroundModel) {
			txtBackgroundModel.setVisibility(View.GONE);
			spnBackgroundModel.setVisibility(View.GONE);
		}
		
		if (s.lockedParticleModels) {
			txtParticleModels.setVisibility(View.GONE);
			spnParticleModels.setVisibility(View.GONE);
		}
			
		if (s.lockedFlowerCount) {
			txtFlowerCount.setVisibility(View.GONE);
			sbFlowerCount.setVisibility(View.GONE);
		}
		
		if (s.lockedFlowerRowCount) {
			txtFlowerRowCount.setVisibility(View.GONE);
			sbFlowerRowCount.setVisibility(View.GONE);
		}
		
		if (s.lockedFlowerSize) {
			txtFlowerSize.setVisibility(View.GONE);
			sbFlowerSize.setVisibility(View.GONE);
		}

		if (s.lockedMaxDistance) {
			txtMaxDistance.setVisibility(View.GONE);
			sbMaxDistance.setVisibility(View.GONE);
		}
		
		if (s.lockedGroundAngle) {
			txtGroundAngle.setVisibility(View.GONE);
			sbGroundAngle.setVisibility(View.GONE);
		}
		
		if (s.lockedGroundLevel) {
			txtGroundLevel.setVisibility(View.GONE);
			sbGroundLevel.setVisibility(View.GONE);
		}		
		
		if (s.lockedBackgroundDistance) {
			txtBackgroundDistance.setVisibility(View.GONE);
			sbBackgroundDistance.setVisibility(View.GONE);
		}		
		
		if (s.lockedParticleCount) {
			txtParticleCount.setVisibility(View.GONE);
			sbParticleCount.setVisibility(View.GONE);
		}
		
		if (s.lockedParticleSize) {
			txtParticleSize.setVisibility(View.GONE);
			sbParticleSize.setVisibility(View.GONE);
		}
		
		if (s.lockedButterflyCount) {
			txtButterflyCount.setVisibility(View.GONE);
			sbButterflyCount.setVisibility(View.GONE);
		}
		
		// Checkboxes have no separate label, so only the box itself is hidden.
		if (s.lockedShowGrass) cbShowGrass.setVisibility(View.GONE);
		
		if (s.lockedShowBackground) cbShowBackground.setVisibility(View.GONE);
		
		if (s.lockedRandomFlowerOrder) cbRandomFlowerOrder.setVisibility(View.GONE);

		// When unlockSettings is false, the flower section gets the same expandCollapse toggle
		// that a button click performs.
		if (!s.unlockSettings) {
			expandCollapse(btnFlowerSettings, llFlowerSettings);
		}
	}


	/**
	 * Every seek bar and checkbox used below must already be bound by initControls, or these calls
	 * hit null fields.
	 */
	@Override
	public void setValues() {
		super.setValues();
		
		// Locked spinners are skipped. Since they are also hidden, their selection never needs to
		// match s.
		if (!s.lockedFlowerModels) FlowerHelper.setSelection(spnFlowerModels, s.flowerModels);
		if (!s.lockedGrassModels) FlowerHelper.setSelection(spnGrassModels, s.grassModels);
		if (!s.lockedBackgroundModel) FlowerHelper.setSelection(spnBackgroundModel, s.backgroundModel);
		if (!s.lockedParticleModels) FlowerHelper.setSelection(spnParticleModels, s.particleModels);
		
		// Each setProgress fires onProgressChanged, which refreshes the label. No save happens,
		// because saving is tied to onStopTrackingTouch.
		sbFlowerCount.setProgress(s.flowerCount);
		sbFlowerRowCount.setProgress(s.flowerRowCount);
		sbFlowerSize.setProgress(s.flowerSize);
		sbMaxDistance.setProgress(s.maxDistance);
		sbGroundAngle.setProgress(s.groundAngle);
		sbGroundLevel.setProgress(s.groundLevel);
		sbBackgroundDistance.setProgress(s.backgroundDistance);
		sbParticleCount.setProgress(s.particleCount);
		sbParticleSize.setProgress(s.particleSize);
		sbButterflyCount.setProgress(s.butterflyCount);
		// setChecked does not invoke the click handlers below, so restoring values does not
		// trigger saveSettings.
		cbShowGrass.setChecked(s.showGrass);
		cbShowBackground.setChecked(s.showBackground);
		cbRandomFlowerOrder.setChecked(s.randomFlowerOrder);
	}


	/**
	 * Takes the single View argument used by layout-declared click handlers and toggles the flower
	 * section.
	 */
	public void btnFlowerSettingsClick(View view) {
		expandCollapse(btnFlowerSettings, llFlowerSettings);
	}

	/**
	 * By the time this runs the click has already toggled the box, so isChecked gives the new
	 * state to store and save.
	 */
	public void cbShowGrassClick(View view) {
		s.showGrass = cbShowGrass.isChecked();
		saveSettings();
	}
	
	/**
	 * Same read-store-save sequence for the background toggle.
	 */
	public void cbShowBackgroundClick(View view) {
		s.showBackground = cbShowBackground.isChecked();
		saveSettings();
	}
	
	/**
	 * Same sequence for random flower order.
	 */
	public void cbRandomFlowerOrderClick(View view) {
		s.randomFlowerOrder = cbRandomFlowerOrder.isChecked();
		saveSettings();
	}
}
