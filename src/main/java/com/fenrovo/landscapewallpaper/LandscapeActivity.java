/*
 * Settings screen for a landscape live wallpaper that ties seek bars, checkboxes and a cloud
 * spinner to fields of a LandscapeSettings object and calls saveSettings after each change. The
 * base activity hands over the helper and settings through registerHelper and registerSettings,
 * and both must run before initControls, because the listeners and lock checks there read h and s.
 * initControls looks up the views, attaches listeners and hides any control whose locked flag is
 * set. setValues then copies the stored values back onto the controls. Seek bars refresh their
 * label while dragging but write to the settings only when released, and moon and time-of-day
 * edits are reverted unless unlockSettings is set.
 */
package com.fenrovo.landscapewallpaper;

import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrovo.glwallpaper.GLWallpaperActivity;
import com.fenrovo.glwallpaper.GLWallpaperHelper;
import com.fenrovo.glwallpaper.GLWallpaperSettings;
import com.fenrovo.landscape.R;

public class LandscapeActivity extends GLWallpaperActivity {
	// Controls
	public SeekBar sbCloudSpeed;
	public SeekBar sbBirdCount;
	public SeekBar sbNightLight;
	public SeekBar sbNightSkyColor;
	public SeekBar sbStarCount;
	public SeekBar sbMoonVertical;
	public SeekBar sbMoonHorizontal;
	public SeekBar sbMoonSize;
	public SeekBar sbSunSpinSpeed;
	public SeekBar sbTimeOfDay;
	public SeekBar sbSunrise;
	public SeekBar sbSunset;
	
	public Spinner spnCloudModels;
	public Spinner spnTreeModel;
	
	public CheckBox cbSun;
	public CheckBox cbHighClouds;
	public CheckBox cbLowClouds;
	public CheckBox cbBirdHuntMode;
	public CheckBox cbSilhouette;
	public CheckBox cbTwinklingStars;
	public CheckBox cbShootingStars;
	public CheckBox cbGpsPosition;

	public Button btnMoonSunSettings;
	public Button btnSkyTimeLightSettings;
	public Button btnSwarmLogin;
	public Button btnSwarmSubmitScore;
	public Button btnSwarmLeaderboard;
	
	public LinearLayout llMoonSunSettings;
	public LinearLayout llSkyTimeLightSettings;
	public LinearLayout llBirdHuntStats;
	
	public TextView txtBirdCount;
	public TextView txtCloudSpeed;
	public TextView txtCloudModels;
	public TextView txtNightLight;
	public TextView txtNightSkyColor;
	public TextView txtStarCount;
	public TextView txtMoonSize;
	public TextView txtMoonHorizontal;
	public TextView txtMoonVertical;
	public TextView txtSunSpinSpeed;
	public TextView txtTimeOfDay;
	public TextView txtSunrise;
	public TextView txtSunset;
	public TextView txtBirdHuntShots;
	public TextView txtBirdHuntHits;
	public TextView txtBirdHuntKills;
	public TextView txtBirdHuntDirectKills;

	
	// Locals
	public LandscapeHelper h;
	/**
	 * The base class's settings, cast to this subtype; every handler below writes a field here and
	 * then calls saveSettings.
	 */
	public LandscapeSettings s;
	
	public boolean enableSwarm = false;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("landscape", "onCreate()");
        super.onCreate(savedInstanceState);
    	handleLocationPermissions();
    }
    
    protected void onResume() {
    	super.onResume();
    	// Refreshes the bird hunt counters each time the screen comes back to the foreground.
    	setBirdHuntStats();
    }
    
    public void registerHelper(GLWallpaperHelper helper) {
    	super.registerHelper(helper);
    	// The cast throws ClassCastException if the registered helper is not a LandscapeHelper.
    	h = (LandscapeHelper)helper;
    }
    
    public void registerSettings(GLWallpaperSettings settings) {
    	super.registerSettings(settings);
    	// The cast throws ClassCastException if the settings object is not a LandscapeSettings.
    	s = (LandscapeSettings)settings;
    }
    
	public void initControls() {
		super.initControls();

		// These lookups run on every call, while the seek bars and spinner below are found and
		// given listeners only once because of their null guards.
		txtBirdCount = (TextView) findViewById(R.id.txtBirdCount);
		txtCloudSpeed = (TextView) findViewById(R.id.txtCloudSpeed);
		txtCloudModels = (TextView) findViewById(R.id.txtCloudModels);
		txtStarCount = (TextView) findViewById(R.id.txtStarCount);
		txtMoonSize = (TextView) findViewById(R.id.txtMoonSize);
		txtMoonHorizontal = (TextView) findViewById(R.id.txtMoonHorizontal);
		txtMoonVertical = (TextView) findViewById(R.id.txtMoonVertical);
		txtSunSpinSpeed = (TextView) findViewById(R.id.txtSunSpinSpeed);
		txtTimeOfDay = (TextView) findViewById(R.id.txtTimeOfDay);
		txtSunrise = (TextView) findViewById(R.id.txtSunrise);
		txtSunset = (TextView) findViewById(R.id.txtSunset);
		txtNightLight = (TextView) findViewById(R.id.txtNightLight);
		txtNightSkyColor = (TextView) findViewById(R.id.txtNightSkyColor);
		cbSilhouette = (CheckBox) findViewById(R.id.cbSilhouette);
		
		btnMoonSunSettings = (Button) findViewById(R.id.btnMoonSunSettings);
		llMoonSunSettings = (LinearLayout) findViewById(R.id.llMoonSunSettings);
		btnSkyTimeLightSettings = (Button) findViewById(R.id.btnSkyTimeLightSettings);
		btnSwarmLogin = (Button) findViewById(R.id.btnSwarmLogin);
		btnSwarmSubmitScore = (Button) findViewById(R.id.btnSwarmSubmitScore);
		btnSwarmLeaderboard = (Button) findViewById(R.id.btnSwarmLeaderboard);

		llSkyTimeLightSettings = (LinearLayout) findViewById(R.id.llSkyTimeLightSettings);
		llBirdHuntStats = (LinearLayout) findViewById(R.id.llBirdHuntStats);
		cbHighClouds = (CheckBox) findViewById(R.id.cbHighClouds);
		cbLowClouds = (CheckBox) findViewById(R.id.cbLowClouds);
		cbBirdHuntMode = (CheckBox) findViewById(R.id.cbBirdHuntMode);
		cbShootingStars = (CheckBox) findViewById(R.id.cbShootingStars);
		cbGpsPosition = (CheckBox) findViewById(R.id.cbGpsPosition);
		cbTwinklingStars = (CheckBox) findViewById(R.id.cbTwinklingStars);

		txtBirdHuntShots = (TextView) findViewById(R.id.txtBirdHuntShots);
		txtBirdHuntHits = (TextView) findViewById(R.id.txtBirdHuntHits);
		txtBirdHuntKills = (TextView) findViewById(R.id.txtBirdHuntKills);
		txtBirdHuntDirectKills = (TextView) findViewById(R.id.txtBirdHuntDirectKills);
		
		// The null guard keeps a second initControls call from attaching another listener to the
		// same bar.
		if(sbBirdCount == null)
		{
			sbBirdCount = (SeekBar) findViewById(R.id.sbBirdCount);
			sbBirdCount
			.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// The value is stored only on release, so dragging updates the label without
					// saving at every step.
					s.birdCount = seekBar.getProgress();
					saveSettings();
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					txtBirdCount.setText(getString(R.string.birdCount)
							+ ": " + progress);
				}
			});
		}
		
		if(sbCloudSpeed == null)
		{
			sbCloudSpeed = (SeekBar) findViewById(R.id.sbCloudSpeed);
			sbCloudSpeed
			.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					s.cloudSpeed = seekBar.getProgress();
					saveSettings();
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					// Only the label is clamped: a bar at 0 shows 1, while the release handler
					// stores the raw 0.
					if(progress < 1)
						progress = 1;
					txtCloudSpeed.setText(getString(R.string.cloudSpeed)
							+ ": " + progress);
				}
			});
		}
		
		if(sbNightLight == null)
		{
			sbNightLight = (SeekBar) findViewById(R.id.sbNightLight);
			sbNightLight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					s.nightLight = seekBar.getProgress();
					saveSettings();
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					txtNightLight.setText(getString(R.string.nightLight)
							+ ": " + progress);
				}
			});
		}
		
		if(sbNightSkyColor == null)
		{
			sbNightSkyColor = (SeekBar) findViewById(R.id.sbNightSkyColor);
			sbNightSkyColor.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					s.nightSkyColor = seekBar.getProgress();
					saveSettings();
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					txtNightSkyColor.setText(getString(R.string.nightSkyColor)
							+ ": " + progress);
				}
			});
		}
		
		if(sbStarCount == null)
		{
			sbStarCount = (SeekBar) findViewById(R.id.sbStarCount);
			sbStarCount.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					s.starCount = seekBar.getProgress();
					saveSettings();
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					txtStarCount.setText(getString(R.string.starCount) + ": "
							+ progress);
				}
			});
		}
		
		if(sbMoonHorizontal == null)
		{
			sbMoonHorizontal = (SeekBar) findViewById(R.id.sbMoonHorizontal);
			sbMoonHorizontal.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// When locked, the toast is shown and setValues moves both moon bars back to
					// the stored position, discarding the drag.
					if (!s.unlockSettings) {
						Toast.makeText(LandscapeActivity.this,
								getString(R.string.lockedMoon),
								Toast.LENGTH_LONG).show();
						setValues();
					} else {
						// setMoonPosition reads both bars, so one save stores the vertical and the
						// horizontal placement together.
						setMoonPosition();
					}
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					txtMoonHorizontal.setText(getString(R.string.horizontalPlacement)
									+ ": " + progress);
				}
			});
		}
		
		if(sbMoonVertical == null)
		{
			sbMoonVertical = (SeekBar) findViewById(R.id.sbMoonVertical);
			sbMoonVertical.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					if (!s.unlockSettings) {
						Toast.makeText(LandscapeActivity.this,
								getString(R.string.lockedMoon),
								Toast.LENGTH_LONG).show();
						setValues();
					} else {
						setMoonPosition();
					}
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					txtMoonVertical.setText(getString(R.string.verticalPlacement)
									+ ": " + progress);
				}
			});
		}
		
		if(sbMoonSize == null)
		{
			sbMoonSize = (SeekBar) findViewById(R.id.sbMoonSize);
			sbMoonSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					int progress = seekBar.getProgress();
					// When locked, sizes up to 30 are still accepted. Above that, for example a
					// drag to 45, setMoonSize stores 30 and setValues then moves the bar back to
					// 30.
					if (!s.unlockSettings && progress > 30) {
						if(progress > 30)
							setMoonSize(30);
						Toast.makeText(LandscapeActivity.this,
								getString(R.string.lockedMoon),
								Toast.LENGTH_LONG).show();
						setValues();
					} else {
						setMoonSize(progress);
					}
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					// A size of 0 shows the hidden label instead of a number.
					if(progress < 1)
						txtMoonSize.setText(getString(R.string.moonHidden));
					else
						txtMoonSize.setText(getString(R.string.moonSize)
								+ ": " + progress + " (0 = hide)");
				}
			});
		}
		
		if(sbSunSpinSpeed == null)
		{
			sbSunSpinSpeed = (SeekBar) findViewById(R.id.sbSunSpinSpeed);
			sbSunSpinSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					s.sunSpinSpeed = seekBar.getProgress();
					saveSettings();
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					txtSunSpinSpeed.setText(getString(R.string.sunSpinSpeed)
							+ ": " + progress);
				}
			});
		}
		
		if(sbTimeOfDay == null)
		{
			sbTimeOfDay = (SeekBar) findViewById(R.id.sbTimeOfDay);
			sbTimeOfDay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// When locked, the drag is undone by setValues restoring the bar from
					// s.timeOfDay.
					if (!s.unlockSettings) {
						Toast.makeText(LandscapeActivity.this,
								getString(R.string.lockedTimeOfDay),
								Toast.LENGTH_LONG).show();
						setValues();
					} else {
						setTimeOfDay(seekBar.getProgress());
					}
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					// Clamping to 1 changes nothing visible, since getTimeString(1) and
					// getTimeString(0) both give 00:00.
					if(progress < 1)
						progress = 1;
					txtTimeOfDay.setText(getString(R.string.staticTime)
							+ ": " + getTimeString(progress));
				}
			});
		}
		
		if(sbSunrise == null)
		{
			sbSunrise = (SeekBar) findViewById(R.id.sbSunrise);
			sbSunrise.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					s.sunRise = seekBar.getProgress();
					// Keeps sunset strictly after sunrise. With sunSet 20000 and sunrise dragged
					// to 25000, sunSet becomes 25001 and setValues moves the sunset bar to match
					// before saving.
					if(s.sunSet <= s.sunRise)
					{
						s.sunSet = s.sunRise + 1;
						setValues();
					}
					saveSettings();
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					if(progress < 1)
						progress = 1;
					txtSunrise
							.setText(getString(R.string.sunRise)
									+ ": " + getTimeString(progress));
				}
			});
		}
		
		if(sbSunset == null)
		{
			sbSunset = (SeekBar) findViewById(R.id.sbSunset);
			sbSunset.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					s.sunSet = seekBar.getProgress();
					// Mirrors the sunrise rule: with sunRise 30000 and sunset dragged to 25000,
					// sunRise becomes 24999 and the sunrise bar is moved.
					if(s.sunRise >= s.sunSet)
					{
						s.sunRise = s.sunSet - 1;
						setValues();
					}
					saveSettings();
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					if(progress < 1)
						progress = 1;
					txtSunset
							.setText(getString(R.string.sunSet)
									+ ": " + getTimeString(progress));
				}
			});
		}
		
		cbSun = (CheckBox) findViewById(R.id.cbSun);
		
			// Locked controls are only hidden, not removed, and setValues still writes their
			// stored values.
			if (s.lockedSilhouette) cbSilhouette.setVisibility(View.GONE);
			if (s.lockedBirdCount) { txtBirdCount.setVisibility(View.GONE); sbBirdCount.setVisibility(View.GONE); }
			if (s.lockedBirdHuntMode) cbBirdHuntMode.setVisibility(View.GONE);

			if (s.lockedCloudSpeed) { txtCloudSpeed.setVisibility(View.GONE); sbCloudSpeed.setVisibility(View.GONE); }
			
			// The spinner entries come from h.getCloudStrings(), so the list index is what gets
			// stored in s.cloudModels.
			if(spnCloudModels == null)
			{
				spnCloudModels = (Spinner) findViewById(R.id.spnCloudModels);
				spnCloudModels.setPrompt("Select Cloud Types");
				ArrayAdapter<String> cloudsAdapter = new ArrayAdapter<String>(this,
						R.layout.spinner_closed_item, h.getCloudStrings());
				cloudsAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
				spnCloudModels.setAdapter(cloudsAdapter);
				spnCloudModels.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Ignore the selection the spinner fires right after its values are set
						if (activityStartTime > SystemClock.uptimeMillis() - 600) {
							Log.d("flowers", "spinner auto select");
							return;
						}
						// Clamps an out-of-range index to the last entry; with 5 cloud strings,
						// position 7 becomes 4.
						if(position >= h.getCloudStrings().length)
							position = h.getCloudStrings().length - 1;
						s.cloudModels = position;
						saveSettings();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
			}

			if (s.lockedGpsPosition) cbGpsPosition.setVisibility(View.GONE);
			if (s.lockedSunrise) { txtSunrise.setVisibility(View.GONE); sbSunrise.setVisibility(View.GONE); }
			if (s.lockedSunset) { txtSunset.setVisibility(View.GONE); sbSunset.setVisibility(View.GONE); }
			if (s.lockedCloudModels) { txtCloudModels.setVisibility(View.GONE); spnCloudModels.setVisibility(View.GONE); }
			if (s.lockedHighClouds) cbHighClouds.setVisibility(View.GONE);
			if (s.lockedLowClouds) cbLowClouds.setVisibility(View.GONE);

			if (s.lockedStarCount) { txtStarCount.setVisibility(View.GONE); sbStarCount.setVisibility(View.GONE); }
			if (s.lockedNightLight) { txtNightLight.setVisibility(View.GONE); sbNightLight.setVisibility(View.GONE); }
			if (s.lockedNightSkyColor) { txtNightSkyColor.setVisibility(View.GONE); sbNightSkyColor.setVisibility(View.GONE); }
			if (s.lockedTwinklingStars) cbTwinklingStars.setVisibility(View.GONE);
			if (s.lockedShootingStars) cbShootingStars.setVisibility(View.GONE);

			if (s.lockedMoonSize) {txtMoonSize.setVisibility(View.GONE); sbMoonSize.setVisibility(View.GONE);}
			if (s.lockedMoonVertical) {txtMoonVertical.setVisibility(View.GONE); sbMoonVertical.setVisibility(View.GONE);}
			if (s.lockedMoonHorizontal) {txtMoonHorizontal.setVisibility(View.GONE); sbMoonHorizontal.setVisibility(View.GONE);}
			if (s.lockedShowSun) cbSun.setVisibility(View.GONE);
	}
	
	public void btnMoonSunSettingsClick(View view) {
		expandCollapse(btnMoonSunSettings, llMoonSunSettings);
	}

	public void btnSkyTimeLightSettingsClick(View view) {
		expandCollapse(btnSkyTimeLightSettings, llSkyTimeLightSettings);
	}

	public void cbRealTimeClick(View view) {
		// The real-time checkbox is looked up by id on each click because it has no field.
		boolean realtime = ((CheckBox) findViewById(R.id.cbRealTime)).isChecked();
		if (realtime) {
			sbTimeOfDay.setEnabled(false);
			txtTimeOfDay.setText(getString(R.string.usingRealTime));
			// -1 marks real-time mode, and setValues checks for this value to restore the checkbox
			// and disable the bar.
			s.timeOfDay = -1;
		} else {
			sbTimeOfDay.setEnabled(true);
			// When real time is switched off, the bar's current position becomes the stored static
			// time.
			txtTimeOfDay.setText(getString(R.string.staticTime) + ": " + getTimeString(sbTimeOfDay.getProgress()));
			s.timeOfDay = sbTimeOfDay.getProgress();
		}
		saveSettings();
	}

	public void cbGpsPositionClick(View view) {
		// Only the flag is saved here; the sunrise and sunset bars are enabled or disabled from it
		// in setValues.
		s.gpsPosition = cbGpsPosition.isChecked();
		saveSettings();
	}

	public void cbLowCloudsClick(View view) {
		s.lowClouds = ((CheckBox) findViewById(R.id.cbLowClouds)).isChecked();
		saveSettings();
	}
	
	public void cbHighCloudsClick(View view) {
		s.highClouds = ((CheckBox) findViewById(R.id.cbHighClouds)).isChecked();
		saveSettings();
	}
	
	public void cbSunClick(View view) {
		s.sun = cbSun.isChecked();
		saveSettings();
	}

	public void cbTwinklingStarsClick(View view) {
		s.twinklingStars = cbTwinklingStars.isChecked();
		saveSettings();
	}
	
	public void cbShootingStarsClick(View view) {
		s.shootingStars = cbShootingStars.isChecked();
		saveSettings();
	}

	public void cbBirdHuntModeClick(View view) {
		s.birdHuntMode = cbBirdHuntMode.isChecked();
		// The stats panel is shown or hidden right away, before the new flag is saved.
		setBirdHuntStats();
		saveSettings();
    }
	
	/**
	 * Shows the four bird hunt counters from s when hunt mode is on and hides the panel otherwise.
	 * It is called on resume, from setValues and when the checkbox is toggled.
	 */
	public void setBirdHuntStats() {
		if (s.birdHuntMode) {
			s.birdHuntMode = true;
			llBirdHuntStats.setVisibility(View.VISIBLE);
			txtBirdHuntShots.setText(getText(R.string.birdHuntShots) + ": " + s.birdHuntShots);
			txtBirdHuntHits.setText(getText(R.string.birdHuntHits)+ ": " + s.birdHuntHits);
			txtBirdHuntKills.setText(getText(R.string.birdHuntKills) + ": " + s.birdHuntKills);
			txtBirdHuntDirectKills.setText(getText(R.string.birdHuntDirectKills) + ": " + s.birdHuntDirectKills);
		} else {
			try {
				llBirdHuntStats.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	public void cbSilhouetteClick(View view) {
		s.silhouette = cbSilhouette.isChecked();
		saveSettings();
	}
	
	/**
	 * No clamping is done here; the moon-size release handler limits the value to 30 before
	 * calling this when settings are locked.
	 */
	public void setMoonSize(int size) {
		s.moonSize = size;
		saveSettings();
	}
	
	public void setMoonPosition() {
		// Both values are taken from the bars rather than passed in, so the bars must already hold
		// the new position.
		s.moonVertical = sbMoonVertical.getProgress();
		s.moonHorizontal = sbMoonHorizontal.getProgress();
		saveSettings();
	}

	public void setTimeOfDay(int timeOfDay) {
		// Callers pass either a bar position or, through cbRealTimeClick, the value -1 for real
		// time.
		s.timeOfDay = timeOfDay;
		saveSettings();
	}

	/**
	 * Copies every stored setting onto its control. The whole body sits in one try, so an
	 * exception partway through leaves the later controls unchanged and is only printed.
	 */
	public void setValues() {
		try {
			super.setValues();
			// Resetting activityStartTime starts the 600 ms window in which the spinner listener
			// ignores the selection made by setSelection just below.
			activityStartTime = SystemClock.uptimeMillis();

			if (!s.lockedCloudModels) {
				// A locked spinner is left untouched because it is hidden.
				LandscapeHelper.setSelection(spnCloudModels, s.cloudModels);
			}
			
			// setProgress calls each listener's onProgressChanged, which refreshes the labels. It
			// does not call onStopTrackingTouch, so nothing is saved here.
			sbCloudSpeed.setProgress(s.cloudSpeed);
			sbBirdCount.setProgress(s.birdCount);
			sbNightLight.setProgress(s.nightLight);
			sbNightSkyColor.setProgress(s.nightSkyColor);
			sbStarCount.setProgress(s.starCount);
			sbMoonSize.setProgress(s.moonSize);
			sbMoonHorizontal.setProgress(s.moonHorizontal);
			sbMoonVertical.setProgress(s.moonVertical);
			sbSunSpinSpeed.setProgress(s.sunSpinSpeed);

			cbBirdHuntMode.setChecked(s.birdHuntMode);
			// Must follow setChecked, because setBirdHuntStats reads s.birdHuntMode to choose
			// between showing and hiding the panel.
			setBirdHuntStats();
			cbSilhouette.setChecked(s.silhouette);
			cbTwinklingStars.setChecked(s.twinklingStars);
			cbShootingStars.setChecked(s.shootingStars);
			cbSun.setChecked(s.sun);
			((CheckBox)findViewById(R.id.cbTrueColor)).setChecked(s.trueColor);
			((CheckBox)findViewById(R.id.cbLowClouds)).setChecked(s.lowClouds);
			((CheckBox)findViewById(R.id.cbHighClouds)).setChecked(s.highClouds);
			cbGpsPosition.setChecked(s.gpsPosition);
			
			// -1 means real time, and the bar keeps whatever position it had.
			if (s.timeOfDay == -1) {
				((CheckBox)findViewById(R.id.cbRealTime)).setChecked(true);
				sbTimeOfDay.setEnabled(false);
				txtTimeOfDay.setText(getString(R.string.usingRealTime));
			} else {
				((CheckBox)findViewById(R.id.cbRealTime)).setChecked(false);
				// In static mode the bar is re-enabled only when isAvailable allows it, but its
				// progress is set either way.
				if(isAvailable(sbTimeOfDay))
					sbTimeOfDay.setEnabled(true);
				sbTimeOfDay.setProgress(s.timeOfDay);
			}
			sbSunrise.setProgress(s.sunRise);
			sbSunset.setProgress(s.sunSet);
			
			// While GPS positioning is on, the manual sunrise and sunset bars are disabled but
			// still show the stored times.
			if (s.gpsPosition) {
				sbSunrise.setEnabled(false);
				sbSunset.setEnabled(false);
			} else {
				sbSunrise.setEnabled(true);
				sbSunset.setEnabled(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Treats progress as milliseconds and formats it as zero-padded HH:MM, dropping any seconds.
	 * For example, 45,000,000 becomes 45000 s, giving 12 hours and (45000 - 43200) / 60 = 30
	 * minutes, so "12:30".
	 */
	public String getTimeString(int progress) {
		progress = progress / 1000;
		// Hours are not wrapped at 24, so 90,000,000 gives "25:00".
		int hours = (progress) / 60 / 60;
		int minutes = (progress - (hours * 60 * 60)) / 60;

		String hoursStr = String.valueOf(hours);
		if (hours < 10)
			hoursStr = "0" + hoursStr;

		String minutesStr = String.valueOf(minutes);
		if (minutes < 10)
			minutesStr = "0" + minutesStr;

		return hoursStr + ":" + minutesStr;
	}
	
	public void btnSwarmLeaderboardClick(View view) {
	}
	
	public void btnSwarmLoginClick(View view) {
	}
	
	public void btnSwarmSubmitScoreClick(View view) {
	}
}
