/*
 * Runs the settings screen of a live wallpaper. It binds widgets to the settings object `s`, and
 * writes user changes back through `saveSettings`. `registerSettings` must have supplied `s`
 * before `onCreate`, because `initControls` and `setValues` read it straight away. When settings
 * are locked, `lockSettings` moves the free controls into their own section, disables most of the
 * rest and resets `s` to defaults. Presets from assets and saved .lwp files fill a spinner.
 * Background tasks fetch a promo record over HTTP and then its icons, or download, shrink and
 * store images, and they reach the views only through `handler` or the task's UI-thread callbacks.
 * The class also opens the system wallpaper picker and handles runtime permission requests.
 */
package com.fenrovo.glwallpaper;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrovo.opengl.Image;
import com.google.gson.Gson;
import com.zenmevia.game.Util;
import com.zenmevia.game.util.Crypto;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class GLWallpaperActivity extends Activity implements View.OnTouchListener {
	/**
	 * Supplies the component for the wallpaper-change intent. When `serviceName` is still null at
	 * `onCreate`, its canonical name becomes `serviceName`, so it must be set before then.
	 */
	public Class serviceClass = null;
	public String serviceName;
	/**
	 * Resource ids of the controls usable without unlocking. It is filled lazily by
	 * `getFreeControls`, and `isFree` iterates it, so callers fill it first.
	 */
	public int[] freeControls;
	
	public float density;
	/**
	 * `s` holds the live settings. `oldSettings` decides which branch `saveSettings` takes, and
	 * both `onPause` and `saveSettings` reset it to null.
	 */
	public GLWallpaperSettings s, oldSettings;
	
	public GLWallpaperHelper h;
	public static Random rand = new Random();
	/**
	 * Opened by the unlock button, so it needs a value before that button can be pressed.
	 */
	public String fullVersionURL;
	
	public ProgressBar pbInfo;
	public Handler handler;
	
	/**
	 * Read from the window attributes in `onCreate`. `getMaxSize` picks its resize bound from the
	 * larger of the two.
	 */
	public int width, height;
	public int type;
	
	//controls
	public LinearLayout llMainLayout, llWallpaperSettings, llInfo, llFreeSettings;
	
	public TextView txtInfo, txtImagePathDescription, txtWallpaperPerformance, txtScrollSpeed, txtScrollType, txtScrollDelay, txtUnlockSettings, txtFreeSettings, txtPremiumSettings, txtPresets;
	public TextView txtPromoHeading, txtHidePromo;
	public Button btnUnlockSettings, btnSetWallpaper;
	public CheckBox cbParallaxMode, cbTrueColor;
	public Button btnWallpaperSettings, btnImagePath, btnPromoCode, btnPromo;
	public SeekBar sbWallpaperPerformance, sbScrollSpeed, sbScrollDelay;
	public Spinner spnScrollType, spnPresets;

	public boolean billingSupported;
	
	public boolean showMoreWallpapers = true;
	/**
	 * Cache of installed package names, built once by `isInstalledOLD` and never refreshed
	 * afterwards.
	 */
	public List<String> packages;	
	
	/**
	 * Uptime in ms at the last `setValues`. Both spinner listeners ignore selections within 600 ms
	 * of it, so programmatic `setSelection` calls are not treated as user choices.
	 */
	public long activityStartTime;
	
	/**
	 * Request code for the gallery picker, matched again in `onActivityResult`.
	 */
	public static final int SELECT_IMAGE = 10001;
	
	private static final int LOCATION_PERMISSION_RESULT = 1011;
    private static final int READ_EXTERNAL_STORAGE_PERMISSION_RESULT = 1012;
	private PermissionRequestCallback locationPermissionCallback;
	private PermissionRequestCallback readExternalStoragePermissionCallback;
	/**
	 * Holds the subset of `permissions` that was not yet granted at the last request.
	 * `onRequestPermissionsResult` re-checks these entries and moves the ones still denied into
	 * `permissionsRejected`.
	 */
	private ArrayList<String> permissionsToRequest;
	private ArrayList<String> permissionsRejected = new ArrayList();
	/**
	 * Grows with every `handle*` call and is never cleared, so each request also re-asks for any
	 * earlier permission that is still missing.
	 */
	private ArrayList<String> permissions = new ArrayList();

	/**
	 * Start from string resources in `initControls`. `ReadPromoFileTask` replaces them with the
	 * fields of the fetched record.
	 */
	public String promoHeading, promoText, promoUrl, promoHideText;
	public Bitmap promoBmpLeft, promoBmpRight;
	/**
	 * Makes the promo fetch start once per activity instance, even though `initControls` runs
	 * again after the promo is hidden.
	 */
	public boolean promoFetched;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("glwallpaper", "onCreate()");
		// The theme is applied before `super.onCreate` and before the content view exists, so the
		// window is created translucent.
		setTheme(R.style.Theme_Transparent);
        if(serviceName == null) {
        	serviceName = serviceClass.getCanonicalName();
        	Log.d("wallpaper","serviceName is "+serviceName);
        }

		super.onCreate(savedInstanceState);
		// Window features must be requested before `setContentView`, otherwise the platform
		// throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.main);
		Utils.convertActivityToTranslucent(this);

		// These values come from the window's layout params, not from display metrics.
		width = getWindow().getAttributes().width;
		height = getWindow().getAttributes().height;
		
		density = getResources().getDisplayMetrics().density;

		handler = new Handler();
		
		//transparent scroll view
		this.findViewById(R.id.scrollView).setOnTouchListener(this); 
		
		// `initControls` looks up the widgets that `setValues` then fills, so the two calls must
		// stay in this order.
		initControls();
		setValues();
	}
		
	public void registerSettings(GLWallpaperSettings settings) {
		this.s = settings;		
	}
	
	public void registerHelper(GLWallpaperHelper helper) {
		this.h = helper;		
	}
	
	/**
	 * Turns the comma-separated view names from the `freeControls` string resource into ids, and
	 * always appends the preset label and spinner. For example, "cbTrueColor" becomes
	 * "cbTrueColor,txtPresets,spnPresets", which gives three ids.
	 */
	public int[] getFreeControls() {
		String freeControlIds = getResources().getString(R.string.freeControls);
		if(freeControlIds != "") {
			freeControlIds += ",";
		}
		freeControlIds += "txtPresets,spnPresets";
		
		String[] freeControlIdsArray = freeControlIds.split(",");
		int[] freeControlInts = new int[freeControlIdsArray.length];
		
		for(int i = 0; i < freeControlIdsArray.length; i++) {
			// `getIdentifier` returns 0 for a name that has no id resource.
			int resID = getResources().getIdentifier(freeControlIdsArray[i], "id", getPackageName());
			freeControlInts[i] = resID;
		}
		return freeControlInts;
	}
	
	/**
	 * Walks the view tree recursively. A free view, whether a leaf or a whole group, is moved into
	 * `llFreeSettings`. A group that is not free is searched further, and a leaf that is not free
	 * may be disabled. A `Spinner` is a `ViewGroup` but is handled as a leaf, so its internals are
	 * never searched.
	 */
	public void moveFreeControls(ViewGroup parentView) {
		ArrayList<View> viewsToBeMoved = new ArrayList<View>(); 
		boolean freeFound = false;
		if(freeControls == null) { 
			freeControls = getFreeControls();
		}
		
		int childCount = parentView.getChildCount();
		
		for(int i = 0; i < childCount; i++) {
			View view = parentView.getChildAt(i);
			
			if(view != null) {
				 //don't move preset stuff
				if(view.getId() == R.id.txtPresets || view.getId() == R.id.spnPresets) {
					continue;
				}

				if(view instanceof ViewGroup && !(view instanceof Spinner)) {
					if(isFree(view)) {
						viewsToBeMoved.add(view);
					} 
					else {
						moveFreeControls((ViewGroup) view);
					}
				}
				else {
					if(view instanceof Spinner) {
						Log.d("glwallpaper", "spinner!");
					}
					if(isFree(view)) {
						viewsToBeMoved.add(view);
						freeFound = true;
					}
					else {
						// `CheckBox` is a subclass of `Button`, so this disables every non-button
						// leaf and every checkbox. Plain buttons stay clickable, for example
						// `btnImagePath`, which then shows the locked message.
						if(!(view instanceof Button) || (view instanceof CheckBox)) {
							view.setEnabled(false);
						}
					}
				}
			}
		}
		
        // Moving happens only after the scan, because removing children during the indexed loop
        // would shift the remaining indices.
        for(View viewToBeMoved : viewsToBeMoved) {
        	ViewGroup viewParent = ((ViewGroup)viewToBeMoved.getParent());
        	viewParent.removeView(viewToBeMoved);
        	llFreeSettings.addView(viewToBeMoved);
        }
        
        // `freeFound` is set only for free leaf views, so moving only whole groups leaves both
        // headings hidden.
        if(freeFound) {
			txtFreeSettings.setVisibility(View.VISIBLE);
			txtPremiumSettings.setVisibility(View.VISIBLE);
        }
	}
	
	/**
	 * Requires `freeControls` to be non-null; `moveFreeControls` and `btnImagePathClick` fill it
	 * before calling this.
	 */
	public boolean isFree(View view) {
		for(int i : freeControls) {
			if(view != null && view.getId() == i) return true;
		}		
		return false;
	}
	
	public boolean isAvailable(View view) {
		// Unlocked settings make every view available, without checking the free list.
		if(s.unlockSettings) return true;
		return isFree(view);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.d("wallpaper", "onResume()");
		// The flag is set when `btnSetWallpaperClick` sends the user to the system picker. If our
		// service is the active wallpaper on return, the screen closes. Otherwise the flag is
		// cleared, so later resumes do not close it.
		if(leftForWallpaperSelection && wallpaperIsActive()) {
			leftForWallpaperSelection = false;
			finish(); //go back home
		}
		else {
			leftForWallpaperSelection = false;			
		}
	}
	
	@Override
	protected void onPause() {
		// Settings are persisted on every pause, including when the user leaves for the wallpaper
		// picker.
		saveSettings();
		oldSettings = null;
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("glwallpaper", "OpenGLActivity.onDestroy()");
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d("wallpaper", "onRestart()");
	}
	
	/**
	 * Compares the service class name of the active live wallpaper with `serviceName`. A static
	 * wallpaper gives no `WallpaperInfo`, which yields false.
	 */
	public boolean wallpaperIsActive() {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
        WallpaperInfo wallpaperInfo = wallpaperManager.getWallpaperInfo();
        if(wallpaperInfo != null && wallpaperInfo.getServiceName() != null) {
        	Log.d("wallpaper", "active wallpaper is "+wallpaperInfo.getServiceName());
        	return wallpaperInfo.getServiceName().equals(serviceName);
        }        
        return false;
	}
	
	/**
	 * Runs from `onCreate` and again from `txtHidePromoClick`. The null checks on the spinners and
	 * seek bars keep adapters and listeners from being rebuilt on the second run, while the
	 * visibility rules below are reapplied every time.
	 */
	public void initControls() {
		llMainLayout = (LinearLayout)findViewById(R.id.llMainLayout);
		llFreeSettings = (LinearLayout)findViewById(R.id.llFreeSettings);
		
		txtFreeSettings = (TextView)findViewById(R.id.txtFreeSettings);
		txtPremiumSettings = (TextView)findViewById(R.id.txtPremiumSettings);
		txtUnlockSettings = (TextView)findViewById(R.id.txtUnlockSettings);
		txtImagePathDescription = (TextView)findViewById(R.id.txtImagePathDescription);
		txtPresets = (TextView)findViewById(R.id.txtPresets);
		
		btnUnlockSettings = (Button)findViewById(R.id.btnUnlockSettings);
		btnSetWallpaper = (Button)findViewById(R.id.btnSetWallpaper);
		btnImagePath = (Button)findViewById(R.id.btnImagePath);
		btnPromoCode = (Button)findViewById(R.id.btnPromoCode);

		cbTrueColor = (CheckBox)findViewById(R.id.cbTrueColor);
		cbParallaxMode = (CheckBox)findViewById(R.id.cbParallaxMode);
	
		llInfo = (LinearLayout)findViewById(R.id.llInfo);
		pbInfo = (ProgressBar)findViewById(R.id.pbInfo);
		txtInfo = (TextView)findViewById(R.id.txtInfo);
		txtWallpaperPerformance = (TextView)findViewById(R.id.txtWallpaperPerformance);
		txtScrollSpeed = (TextView)findViewById(R.id.txtScrollSpeed);
		txtScrollType = (TextView)findViewById(R.id.txtScrollType);
		txtScrollDelay = (TextView)findViewById(R.id.txtScrollDelay);
		
		llWallpaperSettings = (LinearLayout)findViewById(R.id.llWallpaperSettings);
		
		btnWallpaperSettings = (Button)findViewById(R.id.btnWallpaperSettings);
		
		btnPromo = (Button)findViewById(R.id.btnPromo);
		btnPromo.setVisibility(View.VISIBLE);
		txtHidePromo = (TextView)findViewById(R.id.txtHidePromo);
		txtPromoHeading = (TextView)findViewById(R.id.txtPromoHeading);
		
		if(!s.unlockSettings) {
			txtPresets.setText(getText(R.string.presets)+" (PREVIEW)");
		}

		if(!promoFetched) {
			// Until the fetched record arrives, the button text and the link are both the resource
			// URL.
			promoText = promoUrl = getString(R.string.promoUrl);
			promoHeading = getText(R.string.promoHeading).toString();
			promoHideText = getText(R.string.hidePromoText).toString();
			
			//fetch promo file
			new ReadPromoFileTask().execute();
			promoFetched = true;
		}

		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The bottom margin of one display height adds a full screen of empty space below this
		// label, so the scroll view can be scrolled past the controls.
		params.setMargins(0, (int)(20f * density), 0, getWindowManager().getDefaultDisplay().getHeight());
		
		TextView txtScrollDown = (TextView)findViewById(R.id.txtScrollDown);
		txtScrollDown.setLayoutParams(params);

		if(spnScrollType == null) {
			spnScrollType = (Spinner)findViewById(R.id.spnScrollType);
			spnScrollType.setPrompt("Select Location");
			ArrayAdapter adapter = new ArrayAdapter(this, R.layout.spinner_closed_item, getStringArray(GLWallpaperHelper.scroll_type_texts));
			adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
			spnScrollType.setAdapter(adapter);
			spnScrollType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {				
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Selections arriving within 600 ms of `setValues` come from its own
					// `setSelection` call and are skipped.
					if(activityStartTime > (SystemClock.uptimeMillis() - 600)) {
						Log.d("wallpaper", "spinner auto select");
						return;
					}
					
					// Positions at or beyond `SCROLL_TYPE_OFFSET` all collapse to that value. If
					// it were 3, picking position 4 would store 3.
					if(position >= GLWallpaperSettings.SCROLL_TYPE_OFFSET) position = GLWallpaperSettings.SCROLL_TYPE_OFFSET;
					s.scrollType = position;
					saveSettings();
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});	
		}
		
		if(spnPresets == null) {
			spnPresets = (Spinner)findViewById(R.id.spnPresets);
			spnPresets.setPrompt(getString(R.string.selectPreset));
			populatePresets();
			spnPresets.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {				
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					if(activityStartTime > (SystemClock.uptimeMillis() - 600)) {
						Log.d("wallpaper", "spinner auto select");
						return;
					}
					
					// The chosen item is read before the spinner is reset to the placeholder at
					// index 0, which lets the same preset be picked again. If the reset fires this
					// listener, the placeholder's empty info matches neither branch in
					// `loadPreset`.
					Item item = (Item)spnPresets.getSelectedItem();
					spnPresets.setSelection(0);
					loadPreset(item);
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});	
		}

		if(sbScrollSpeed == null) {
			sbScrollSpeed = (SeekBar)findViewById(R.id.sbScrollSpeed);

			SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// The value is stored only when the drag ends. The label shows at least 1, but
					// a progress of 0 is stored as 0.
					s.scrollSpeed = seekBar.getProgress();
					saveSettings();
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if(progress < 1) progress = 1; 
					txtScrollSpeed.setText(getString(R.string.scrollSpeed)+": "+progress);
				}
			};
		
			sbScrollSpeed.setOnSeekBarChangeListener(seekBarChangeListener);
		}
		if(sbScrollDelay == null) {
			sbScrollDelay = (SeekBar)findViewById(R.id.sbScrollDelay);

			SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					s.scrollDelay = seekBar.getProgress();
					saveSettings();
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if(progress < 1) progress = 1; 
					txtScrollDelay.setText(getString(R.string.scrollDelay)+": "+progress);
				}
			};
		
			sbScrollDelay.setOnSeekBarChangeListener(seekBarChangeListener);		
		}
		
		if(sbWallpaperPerformance == null) {
			sbWallpaperPerformance = (SeekBar)findViewById(R.id.sbWallpaperPerformance);

			SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					s.wallpaperPerformance = seekBar.getProgress();
					saveSettings();
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if(progress < 1) progress = 1; 
					txtWallpaperPerformance.setText(getString(R.string.wallpaperPerformance)+": "+progress);
				}
			};
		
			sbWallpaperPerformance.setOnSeekBarChangeListener(seekBarChangeListener);		
		}
		
		// A locked flag hides the label and its control completely, instead of disabling them.
		if(s.lockedImagePath) {
			txtImagePathDescription.setVisibility(View.GONE);
			btnImagePath.setVisibility(View.GONE);
		}
		if(s.lockedWallpaperPerformance) {
			txtWallpaperPerformance.setVisibility(View.GONE);
			sbWallpaperPerformance.setVisibility(View.GONE);
		}
		if(s.lockedScrollSpeed) {
			txtScrollSpeed.setVisibility(View.GONE);
			sbScrollSpeed.setVisibility(View.GONE);
		}
		if(s.lockedScrollDelay) {
			txtScrollDelay.setVisibility(View.GONE);
			sbScrollDelay.setVisibility(View.GONE);
		}
		if(s.lockedScrollType) {
			txtScrollType.setVisibility(View.GONE);
			spnScrollType.setVisibility(View.GONE);
		}
		if(s.lockedParallaxMode) {
			cbParallaxMode.setVisibility(View.GONE);
		}
		// The promo-code button is hidden once settings are unlocked, since there is nothing left
		// to unlock.
		if(s.lockedPromoCode || s.unlockSettings) {
			btnPromoCode.setVisibility(View.GONE);
		}
		
		if(s.showPromo) {
			btnPromo.setVisibility(View.VISIBLE);
		}
		else {
			btnPromo.setVisibility(View.GONE);
		}
		
		if(s.unlockSettings) {
			unlockSettings();
		}
		else {
			// Besides moving the controls, `lockSettings` resets `s` to its defaults.
			lockSettings();
		}
		
		if(wallpaperIsActive()) {
			btnSetWallpaper.setVisibility(View.GONE);
		}

		// Repeats the promo button visibility set above and adds the heading and the hide link.
		// Only unlocked users are offered the hide link.
		if(s.showPromo) {
			txtPromoHeading.setVisibility(View.VISIBLE);
			btnPromo.setVisibility(View.VISIBLE);
			if(s.unlockSettings) {
				txtHidePromo.setVisibility(View.VISIBLE);
			}
			else {
				txtHidePromo.setVisibility(View.GONE);
			}
		} 
		else {
			txtPromoHeading.setVisibility(View.GONE);
			btnPromo.setVisibility(View.GONE);
			txtHidePromo.setVisibility(View.GONE);
		}
	}

	public void btnUnlockSettingsClick(View view) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Relies on `fullVersionURL` having been set; the system chooses the app that opens it.
		intent.setData(Uri.parse(fullVersionURL));
		startActivity(intent);
	}
		
	public void btnPromoClick(View view) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(promoUrl));
		startActivity(intent);
	}

	public void txtHidePromoClick(View view) {
		// The flag is persisted before `initControls` reapplies visibility. `promoFetched` keeps
		// this second run from fetching the promo again.
		s.showPromo = false;
		s.save();
		initControls();
	}
	
	/**
	 * First asks the system to preview our component directly. If that intent throws, it falls
	 * back to the generic live wallpaper chooser with an instruction toast. If both fail, it
	 * reports that live wallpapers are unsupported. Setting `leftForWallpaperSelection` lets
	 * `onResume` close the screen once our service is active.
	 */
	public void btnSetWallpaperClick(View view) {
		Log.d("wallpaper", "locale: "+getResources().getConfiguration().locale.getLanguage());
		try {
			Log.w("wallpaper", "starting "+serviceClass);
	    	Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER); 
	    	intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(this,serviceClass)); 
			startActivity(intent);
			Toast.makeText(this, getString(R.string.pleaseApply), Toast.LENGTH_LONG).show();
			leftForWallpaperSelection = true;
		} catch (Exception e) {
			Log.e("wallpaper", "Failed: "+e.getMessage());
		}
		
		if(!leftForWallpaperSelection) {
			try {
			    Intent intent = new Intent();
			    intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
			    startActivity(intent);
				Toast.makeText(this, getString(R.string.pleaseSelect)+" '"+getString(R.string.name)+"' "+getString(R.string.fromTheList)+".", Toast.LENGTH_LONG).show();
				leftForWallpaperSelection = true;
			} catch (Exception e) {
				Toast.makeText(this, getString(R.string.liveWallpaperNotSupported), Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Set after handing off to the system picker and cleared in `onResume`.
	 */
	public boolean leftForWallpaperSelection;
	 	
	public void btnSaveSettingsClick(View view) {
		// Serializes the whole settings object with Gson and overwrites the private file
		// SavedSettings.lwp. Repopulating the presets then lists it, with the camel-case label
		// split as "Saved Settings".
		String json = new Gson().toJson(s);
		Log.i("glwallpaper", json);
		
		try {
			FileOutputStream fos = openFileOutput("SavedSettings.lwp", Context.MODE_PRIVATE);
			fos.write(json.getBytes());
			fos.close();
			toast("saved settings");
			populatePresets();
		} catch (Exception e) {
			e.printStackTrace();
			toast("error writing settings file");
		}
	}
	
	public void btnWallpaperSettingsClick(View view) {
		expandCollapse(btnWallpaperSettings, llWallpaperSettings);
	}
	
	public void btnImagePathClick(View view) {
		// Filled here because `isFree` iterates `freeControls`, and this button can be pressed
		// before any lock pass has run.
		if(freeControls == null) { 
			freeControls = getFreeControls();
		}

		if(s.unlockSettings || isFree(view)) {
			Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// The picked image comes back through `onActivityResult` under `SELECT_IMAGE`.
			startActivityForResult(intent, SELECT_IMAGE);
		}
		else {
			toast(getString(R.string.lockedSelectImageMessage));
		}		
	}
	
	public void cbTrueColorClick(View view) {
		s.trueColor = cbTrueColor.isChecked();
		saveSettings();
		if(s.trueColor) {
			Toast.makeText(this, getString(R.string.trueColorSelectedMessage)+" '"+getString(R.string.name)+"'", Toast.LENGTH_LONG).show();
		}

		saveSettings();
		
		// Empty in this class. It only takes effect when overridden, and receives the new
		// true-color choice.
		setEGLConfig(s.trueColor);
	}
	

	public void cbParallaxModeClick(View view) {
		s.parallaxMode = cbParallaxMode.isChecked();
		saveSettings();
	}

	public void btnPromoCodeClick(View view) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Unlock "+getString(R.string.name));
		alert.setMessage("Enter Promo Code");

		// Set an EditText view to get user input 
		final EditText input = new EditText(this);
		alert.setView(input);

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				try {					
					// The input is lowercased before hashing, so codes are case-insensitive. Only
					// the SHA-1 hex digest is compared, never the code itself.
					if(Crypto.SHA1(input.getText().toString().toLowerCase()).equals("019ab9696909d2310c57996ccf17bc3688696664")) {
						unlockFromPromoCode(input.getText().toString().toLowerCase());
						toast("unlocked!");
						
					}
					else {
						toast("Sorry, wrong promo code!");
					}
				} catch (Exception e) {
					s.unlockPermanently();
				}
			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			  // Canceled.
			}

		});

		alert.show();
	}

	
	/**
	 * The item's info field picks the source: "preset" reads from the assets folder presets, and
	 * "save" reads from the app's private files.
	 */
	public void loadPreset(Item item) {
		if(item.info.equals("preset")) {
			try {
				loadPreset(getAssets().open("presets/"+item.value));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if(item.info.equals("save")) {
			try {
				loadPreset(openFileInput(item.value));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Only unlocked settings read the stream. Gson builds the object as the runtime class of `s`,
	 * so fields declared in subclasses are restored too. `unlockSettings` is forced true in case
	 * the file stored false, then the result is saved and pushed into the widgets.
	 */
	public void loadPreset(InputStream is) {
		try {
			//unlocked activities only
			if(s.unlockSettings) {
				StringBuffer fileContent = new StringBuffer("");
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				
				String line = "";
				while ((line = reader.readLine()) != null) {
				    fileContent.append(line + "\n");
				}
				is.close();
				String json = fileContent.toString();
	
				// `s` now refers to a new instance built from the JSON.
				s = (GLWallpaperSettings)new Gson().fromJson(json, s.getClass());
				s.unlockSettings = true;
				s.save();
				setValues();
			}
			else {
				toast("You are previewing a preset. It will revert back when you change anything. Please get the full version to use all settings.");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Builds the spinner entries, asset presets first and then saved .lwp files. Each label is the
	 * file name without its extension, with a space added between a lowercase and an uppercase
	 * letter. For example, "NightSky.json" becomes "Night Sky". A name without a dot makes
	 * `substring` throw, and the catch then drops the rest of that source's list.
	 */
	public void populatePresets() {
		ArrayList<Item> items = new ArrayList<Item>();
		try {
			String[] files = getAssets().list("presets");
			for(int i = 0; i < files.length; i++) {
				items.add(new Item(files[i].substring(0, files[i].lastIndexOf('.')).replaceAll("(\\p{Ll})(\\p{Lu})","$1 $2"), files[i], "preset"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			// Only files ending in .lwp are listed, such as the one `btnSaveSettingsClick` writes.
			String[] files = getFilesDir().list(new FilenameFilter() {
			    public boolean accept(File dir, String name) {
			        if(name.endsWith(".lwp")) {
			            return true;
			        }
		            return false;
			    }
			});	
			
			for(int i = 0; i < files.length; i++) {
				items.add(new Item(files[i].substring(0, files[i].lastIndexOf('.')).replaceAll("(\\p{Ll})(\\p{Lu})","$1 $2"), files[i], "save"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The "select preset" placeholder is added at index 0 only when at least one real entry
		// exists. With no entries, both the label and the spinner are hidden.
		if(items.size() > 0) {
			spnPresets.setVisibility(View.VISIBLE);
			txtPresets.setVisibility(View.VISIBLE);
			items.add(0, new Item(getString(R.string.selectPreset), "", ""));
			ArrayAdapter adapter = new ArrayAdapter(this, R.layout.spinner_closed_item, items.toArray(new Item[items.size()])); 
			adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
			spnPresets.setAdapter(adapter);
		}
		else {
			spnPresets.setVisibility(View.GONE);
			txtPresets.setVisibility(View.GONE);
		}
	}
	
	public void setValues() {
		// The timestamp is taken before the widgets are set, so the spinner callbacks triggered by
		// these calls fall inside the 600 ms ignore window.
		activityStartTime = SystemClock.uptimeMillis();
		cbTrueColor.setChecked(s.trueColor);
		cbParallaxMode.setChecked(s.parallaxMode);
		sbWallpaperPerformance.setProgress(s.wallpaperPerformance);
		sbScrollSpeed.setProgress(s.scrollSpeed);
		sbScrollDelay.setProgress(s.scrollDelay);
		spnScrollType.setSelection(s.scrollType);
	}
	
	public void saveSettings() {
		// Normally saves on a background task. If `oldSettings` is set and settings are locked, it
		// saves synchronously and refreshes the widgets. Both paths clear `oldSettings`.
		if(oldSettings == null || s.unlockSettings) {
			oldSettings = null;
			new SaveSettingsTask().execute();
		}
		else {
			oldSettings = null;
			s.save();
			setValues();
		}
	}

	public boolean isAppturboUnlockable() {
		// Checks the current time against a fixed window built with `getDate`, then looks for
		// specific installed packages.
		return isAppturboUnlockable(getDate("2000-01-01"), getDate("2050-01-01"));
	}
	
	public boolean isAppturboUnlockable(Date fromDate, Date toDate) {
		Date nowDate = new Date();	
		// Both bounds are exclusive. The installed-package scan runs only inside the window and
		// returns true on the first of the three names found, compared ignoring case.
		if(nowDate.after(fromDate) && nowDate.before(toDate)) {
			List<PackageInfo> packs = getPackageManager().getInstalledPackages(0);
			for(int n=0;n<packs.size();n++) {
				PackageInfo p = packs.get(n);
				if(p.packageName.equalsIgnoreCase("com.appturbo.appturboCA2015") || p.packageName.equalsIgnoreCase("com.appturbo.appoftheday2015") || p.packageName.equalsIgnoreCase("com.appturbo.appofthenight")) {
					return true;
				}
			}
		}
		return false;
	}
		
	public Date getDate(String date) {
		try {
			// Parses with the device locale. An unparsable string yields the epoch as `Date(0)`
			// instead of throwing.
			return new SimpleDateFormat("yyyy-MM-dd", getResources().getConfiguration().locale).parse(date);
		} catch (Exception e) {
			return new Date(0);
		}
	}
	

	public void unlockSettings() {
		// Sets the flag in memory only; saving is left to the next `saveSettings` call. The free
		// section is hidden because an unlocked screen keeps every control in its layout position.
		s.unlockSettings = true;
		
		Button btnUnlockSettings = (Button)findViewById(R.id.btnUnlockSettings);
		btnUnlockSettings.setVisibility(View.GONE);
		txtUnlockSettings.setText(getString(R.string.settingsUnlockedText));
				
	    LinearLayout llFreeSettings = (LinearLayout)findViewById(R.id.llFreeSettings);
		
		llFreeSettings.setVisibility(View.GONE);
	}

	
	public void unlockFromPromoCode(String promo) {
		if(!s.unlockSettings) {
			// The activity is relaunched with its own intent so the fresh instance builds its
			// layout unlocked, instead of undoing the control moves made by `lockSettings`.
			s.unlockPermanently();
			
		    Intent intent = getIntent();
		    finish();
		    startActivity(intent);
		}
	}

	public void lockSettings() {
		// The free controls are moved before the settings are reset to defaults and the flag is
		// cleared.
		moveFreeControls(llMainLayout);
			
		s.loadDefaults();
		s.unlockSettings = false;
		
	    LinearLayout llFreeSettings = (LinearLayout)findViewById(R.id.llFreeSettings);
	    llFreeSettings.setVisibility(View.VISIBLE);
	    
		Button btnUnlockSettings = (Button)findViewById(R.id.btnUnlockSettings);
		btnUnlockSettings.setVisibility(View.VISIBLE);
		txtUnlockSettings.setText(getString(R.string.settingsLockedText));		
	}

	public void showInfoMessage(final String message) {
		showInfoMessage(message, false);
	}
	
	public void showInfoMessage(final String message, final boolean progress) {
		// Posting to `handler` lets background code such as download tasks call this. The progress
		// flag decides whether the spinner is shown next to the text.
		handler.post(new Runnable() {
			public void run() {
				llInfo.setVisibility(View.VISIBLE);
				txtInfo.setVisibility(View.VISIBLE);
				txtInfo.setText(message);
				if(progress) {
					pbInfo.setVisibility(View.VISIBLE);
				}
				else {
					pbInfo.setVisibility(View.GONE);
				}
			}
		});
	}
	
	public void hideInfoMessage() {
		handler.post(new Runnable() {
			public void run() {
				llInfo.setVisibility(View.GONE);
				txtInfo.setVisibility(View.GONE);
				pbInfo.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Downloads one image, shrinks it to `getMaxSize`, and saves it as PNG under the image's
	 * `filePath`. A failed download returns null, which still reaches `onPostExecute`, so the
	 * dialog is dismissed and `downloadComplete` receives null.
	 */
	public class DownloadImageTask extends AsyncTask<Image, String, Image> {
		public ProgressDialog progressDialog = new ProgressDialog(GLWallpaperActivity.this);
	    
	    protected void onPreExecute() {
	    }

	    protected Image doInBackground(Image... images) {
	    	final Image finalImage = images[0];
	    	// The dialog is shown through `handler` because `doInBackground` runs off the UI
	    	// thread.
	    	handler.post(new Runnable() {
	    		@Override
	    		public void run() {
				    progressDialog.setCancelable(false);
				    progressDialog.setTitle("Downloading");
				    progressDialog.setMessage("Fetching "+getImageName(finalImage));
				    progressDialog.show();	    		
	    		}
	    	});
	    	
	    	Bitmap image = downloadImage(finalImage);
	    	if(image == null) {
	    		return null;
	    	}
	    		    	
	    	// `publishProgress` messages reach `onProgressUpdate` on the UI thread, which writes
	    	// them into the dialog.
	    	publishProgress("Resizing image");
	    	Bitmap resizedImage = resizeImage(image, getMaxSize());

	    	publishProgress("Saving image");
	    	saveImage(resizedImage, finalImage);

	    	return finalImage;
	    }
	    
	    @Override
	    protected void onProgressUpdate(String... progress) {
	        progressDialog.setMessage(progress[0]);
	    }


	    protected void onPostExecute(Image result) {
	    	if(progressDialog != null) {
	    		progressDialog.dismiss();
	    	}
	    	downloadComplete(result);
	    }
	}
	
	/**
	 * Empty in this class; it receives the finished `Image`, or null after a failed download.
	 */
	public void downloadComplete(Image result) { }
	
	public class SaveSettingsTask extends AsyncTask<Void, Void, Void> {
	    public SaveSettingsTask() { }
	    
	    @Override
	    protected Void doInBackground(Void... voids) {
	    	// Runs `s.save()` off the UI thread.
	    	s.save();
	    	return null;
	    }

	    protected void onPostExecute(String result) {
	    	Log.d("glwallpaper", "SaveSettingsTask.onPostExecute");
	    }
	}
	
	public class ReadPromoFileTask extends AsyncTask<Void, Void, String> {
        public ProgressDialog progressDialog;

		String leftUrl = null, rightUrl = null;
		
	    public ReadPromoFileTask() {
	        
	    }

	    protected String doInBackground(Void...voids) {
	    	String line = null;
	    	try {
	    		// Builds a per-app file name from the package name: dots and one fixed fragment
	    		// are removed, a trailing "full" or "free" is dropped, and ".txt" is appended. For
	    		// example, "com.example.snowfree" gives "comexamplesnow.txt". If that file is not
	    		// reachable, the shared promo file is used instead.
	    		String filename = "http://www.promo-host.example/promo/"+getPackageName().replace(".", "").replace("comadermark","");
	    		
	    		if(filename.endsWith("full") || filename.endsWith("free")) {
	    			filename = filename.substring(0, filename.length() - 4);
	    		}
	    		
	    		filename = filename + ".txt";
	    		
	    		if(!isReachable(filename)) {
	    			filename = "http://www.promo-host.example/promo/promo.txt";
	    		}
	    		
				HttpClient client = new DefaultHttpClient();		
				HttpGet request = new HttpGet(filename);	
				HttpResponse response = client.execute(request);
				HttpEntity entity = response.getEntity();
				BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
				InputStream is = bufHttpEntity.getContent();
				
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				StringBuilder sb = new StringBuilder();
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}		  
				line = sb.toString();
				//multiple lines separated by * character
				line = line.replace("\n", "").replace("\r","");
				// Records are separated by '*' and fields by ';'. `onPostExecute` reads field 0 as
				// the text, 1 as the link, 2 to 4 as colors, 7 as the heading and 8 as the hide
				// text; fields 5 and 6 are the icon URLs taken below.
				String[] lines = line.split("\\*");
				
				boolean tryAgain = true;
				int tries = 100;
				
				// Picks a random record and retries while the app it links to seems installed.
				// After 100 tries the last pick is accepted anyway. Icon URLs are taken only from
				// the accepted record.
				while(tryAgain) {
					tries--;
					line = lines[rand.nextInt(lines.length)]; //get random line
					String[] parts = line.split(";");
					
					try {
						promoUrl = parts[1];

						// The app name is the text after the link's last dot, minus a trailing
						// "free" or "full". A link ending "...starsfree" gives "stars".
						String appName = promoUrl.substring(promoUrl.lastIndexOf(".") + 1);
						
						if(appName.endsWith("free") || appName.endsWith("full")) {
			    			appName = appName.substring(0, appName.length() - 4);
			    		}
						
						tryAgain = false;
						
						//try again if package already installed
						if(isInstalled("com.fenrovo."+appName) || isInstalled("com.fenrovo."+appName+"free") || isInstalled("com.fenrovo."+appName+"full") || isInstalled("com.swecial."+appName) || isInstalled("com.swecial."+appName+"vip")) {
							tryAgain = true;
						}
						
						Log.d("glwallpaper", "tryAgain: "+tryAgain+" - "+appName);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					//try again max 100 times
					if(tries == 0) {
						tryAgain = false;
					}
					if(tryAgain == false && parts.length > 5) {
						leftUrl = parts[5];
						if(parts.length > 6) {
							rightUrl = parts[6];
						}
					}
				}
	    	}
	    	catch (Exception e) { e.printStackTrace();}
	    	
	    	// Returns the chosen record, or null when the request fails before the body is read.
	    	return line;
	    }

	    /**
	     * Runs on the UI thread, so it can update the promo views directly. Colors are parsed only
	     * when more than two fields exist. A missing field or a bad color throws, and the catch
	     * then also skips the icon fetch.
	     */
	    protected void onPostExecute(String line) {
	    	if(line != null) {
				try {
					String[] parts = line.split(";");
					promoText = parts[0];
					promoUrl = parts[1];
					//left and right icon urls parsed later
					
					if(parts.length > 7) {
						promoHeading = parts[7];
					}
					if(parts.length > 8) {
						promoHideText = parts[8];
					}
					
					txtPromoHeading.setText(promoHeading);
					txtHidePromo.setText(promoHideText);
					btnPromo.setText(promoText);
					
					if(parts.length > 2) {
						int startColor = Color.parseColor(parts[2]);
						int endColor = Color.parseColor(parts[3]);
						int iconOutlineColor = Color.parseColor(parts[4]);
					
						// A radial gradient from the start color to the end color, with 6 dp
						// rounded corners and a 2 dp outline in the icon outline color.
						GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { startColor, endColor });
						shape.setGradientType(GradientDrawable.RADIAL_GRADIENT);
						float radius = dpToPx(6);
						shape.setCornerRadii(new float[] { radius, radius, radius, radius, 
															radius, radius, radius, radius });
						shape.setStroke(dpToPx(2), iconOutlineColor);
						btnPromo.setBackgroundDrawable(shape);
					}
					
					new FetchPromoImagesTask(leftUrl, rightUrl).execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
	    	}
	    }
	}

	public class FetchPromoImagesTask extends AsyncTask<Void, Void, Void> {
        String leftUrl, rightUrl;

		public FetchPromoImagesTask(String leftUrl, String rightUrl) {
			this.leftUrl = leftUrl;
			this.rightUrl = rightUrl;
		}
		
		@Override
		protected Void doInBackground(Void... voids) {
			// Both bitmaps are reset first, so a missing or failed icon ends up null. Both
			// downloads share one try, so an exception on the left icon also skips the right one.
			try {
				promoBmpLeft = null;
		        promoBmpRight = null;
		        
		        if(leftUrl != null) {
					// Icon links are upgraded from http to https before they are opened.
					leftUrl = leftUrl.replace("http://", "https://");
			        URL url = new URL(leftUrl);
			        promoBmpLeft = BitmapFactory.decodeStream(url.openConnection().getInputStream());
		        }				
		        
		        if(rightUrl != null) {
		        	rightUrl = rightUrl.replace("http://", "https://");
			        URL url = new URL(rightUrl);
			        promoBmpRight = BitmapFactory.decodeStream(url.openConnection().getInputStream());
		        }
		        
			} catch (Exception e) { e.printStackTrace(); } 
			return null;
		}
		
		@Override
		protected void onPostExecute(Void parameter) {
			try {
				// Each icon is shown as a 42 dp square compound drawable, and a null icon leaves
				// that side empty.
				int size = dpToPx(42);
				Drawable promoLeft = null, promoRight = null;
				if(promoBmpLeft != null) {
					promoLeft = new BitmapDrawable(promoBmpLeft);
					promoLeft.setBounds(0, 0, size, size);
				}
				if(promoBmpRight != null) {
					promoRight = new BitmapDrawable(promoBmpRight);
					promoRight.setBounds(0, 0, size, size);
				}
				btnPromo.setCompoundDrawables(promoLeft, null, promoRight, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Formats milliseconds as zero-padded hours and minutes and drops the seconds. For example,
	 * 5,430,000 ms is 5430 s, which gives 1 hour and (5430 − 3600) / 60 = 30 minutes, so "01:30".
	 * Hours of 100 or more give three digits.
	 */
	public String getTimeString(int millis) {
		int hours = (((millis / 1000) / 60) / 60);
		int minutes = ((millis / 1000) - (hours * 60 * 60)) / 60;

		String hoursStr = hours + "";
		String minutesStr = minutes + "";

		if (hours < 10) {
			hoursStr = "0" + hoursStr;
		}
		if (minutes < 10) {
			minutesStr = "0" + minutesStr;
		}

		return hoursStr + ":" + minutesStr;
	}
	
	private boolean isInstalled(String packageIdentifier) {
		PackageManager packageManager = getPackageManager();

		try {
			// `getPackageInfo` throws `NameNotFoundException` for a package that is not installed,
			// which gives false.
			packageManager.getPackageInfo(packageIdentifier, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}	
	
	public boolean isInstalledOLD(String packageName) {
		// Synchronized so concurrent callers build the cache only once. Packages whose
		// `versionName` is null are left out of the cache.
		synchronized(this) {
			if(packages == null) {
				Log.d("glwallpaper", "filling packages array");
				packages = new ArrayList<String>();
				List<PackageInfo> packs = getPackageManager().getInstalledPackages(0);
				for(int n=0;n<packs.size();n++) {
					PackageInfo p = packs.get(n);
					if(p.versionName == null) {
						continue;
					}
					packages.add(p.packageName);
				}		    
		    }
			else {
				Log.d("glwallpaper", "packages array full: "+packages.size());
			}
				
			for(String installedPackage : packages) {
				if(installedPackage.equals(packageName)) {
					return true;
				}
			}
			
			return false;
		}
	}	
	
    public String[] getStringArray(int[] ids){
    	ArrayList<String> strings = new ArrayList<String>();
        // Resolves each resource id to its string, keeping the input order.
        for (int id : ids) {
         strings.add(getString(id));
        }         
        return strings.toArray(new String[strings.size()]);
    }
    
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        // Reads the file path column from the first row of the media query for the picked content
        // URI.
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(columnIndex);
    }
	
    public Bitmap downloadImage(Image image) {
    	Bitmap bitmap = null;
	    try {
	        Log.d("glwallpaper", "downloading "+image.downloadUrl+"...");
	        // Any exception returns a null bitmap and posts "download error" to the info text.
	        HttpURLConnection conn = (HttpURLConnection)new URL(image.downloadUrl).openConnection();
	        conn.setDoInput(true);
	        conn.connect();
	        conn.setConnectTimeout(10000);
	        
	        InputStream is = conn.getInputStream();
	        bitmap = BitmapFactory.decodeStream(is);
	        is.close();
	        
	        Log.d("glwallpaper", "download done");
	    } catch (Exception e) {
	        Log.d("fireworks", "error!");
	        handler.post(new Runnable() {
				@Override
				public void run() {
			        txtInfo.setText("download error");				
				}});
	        
	        e.printStackTrace();
	    }
	    
	    return bitmap;
	}
    
    /**
     * Shrinks only when the longer side exceeds `maxSize`, scaling so that side becomes exactly
     * `maxSize` while keeping the aspect ratio. For example, 4000×3000 with 2048 gives scale 0.512
     * and 2048×1536. Images within the bound are returned as they are.
     */
    public Bitmap resizeImage(Bitmap image, int maxSize) {
    	if(Math.max(image.getWidth(), image.getHeight()) > maxSize) {
	    	float scale = 0f;
	    	int scaledWidth = 0, scaledHeight = 0;
	    	
	        // resize the bitmap to avoid running out of memory
	        if(image.getWidth() >= image.getHeight()) {
	        	scale =  (float)maxSize / image.getWidth();
	        	scaledWidth = (int)(image.getWidth() * scale);
	        	scaledHeight = (int)(image.getHeight() * scale);	            	
	        }
	        else {
	        	scale = (float)maxSize / image.getHeight();
	        	scaledWidth = (int)(image.getWidth() * scale);
	        	scaledHeight = (int)(image.getHeight() * scale);	            	
	        }
	        image = Bitmap.createScaledBitmap(image, scaledWidth, scaledHeight, true);
    	}
        return image;
    }

	public void saveImage(Bitmap image, Image finalImage) {
		try {
	        FileOutputStream fos = openFileOutput(finalImage.filePath, Context.MODE_PRIVATE);
	        Log.d("glwallpaper", "writing image to device: "+finalImage.filePath);
	        // PNG is lossless, so the quality argument has no effect on the output.
	        image.compress(Bitmap.CompressFormat.PNG, 100, fos);
	        fos.flush();
	        fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void cleanPreviousVersions(String filename) {
		// Keeps only `filename` among the files that share its prefix before the first underscore.
		// For "sky_3.png" the prefix is "sky", and a file such as "skyline.png" would also be
		// deleted, since the test uses `contains`.
		String prefix = filename.split("_")[0];
		
		//delete old versions if any
		String[] imageFiles = getApplicationContext().fileList();	        	
		for(String imageFile : imageFiles) {
			if (!imageFile.equals(filename) && imageFile.contains(prefix)) {
				deleteFile(imageFile);
			}
		}
	}
	
	public void expandCollapse(Button btn, View lin) {
		// Toggles between `GONE` and `VISIBLE` and swaps the button's left icon to match.
		if(lin.getVisibility() == View.GONE) {
			Drawable drawable = getResources().getDrawable(R.drawable.expanded); 
			lin.setVisibility(View.VISIBLE);
			btn.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		}
		else {
			Drawable drawable = getResources().getDrawable(R.drawable.collapsed); 
			lin.setVisibility(View.GONE);
			btn.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		}
	}

	public void toast(final String text) {
		// Posting through `handler` lets background tasks and dialog callbacks call this.
		handler.post(new Runnable() {
		    @Override
		    public void run() {
		    	Toast.makeText(GLWallpaperActivity.this, text, Toast.LENGTH_LONG).show();
		    }
	    });
	}
	
	public String getImageName(Image image) {
		// A non-zero string resource id wins over the plain name. With neither, the result is an
		// empty string.
		if(image.nameStringId != 0) {
			return getString(image.nameStringId);
		}
		else if(!Util.isEmpty(image.name)) {
			return image.name;
		}
		return "";
	}
	
	public boolean isReachable(String url) {
		return isReachable(url, 0);
	}
	
	/**
	 * Retries only on exceptions, making up to four attempts for `tries` 0 to 3. A non-200 status
	 * returns false at once, without retrying.
	 */
	public boolean isReachable(String url, int tries) {
		if(tries > 3) return false;
		
		try {
			HttpClient client = new DefaultHttpClient();		
			HttpGet request = new HttpGet(url);	
			HttpResponse response = client.execute(request);  	     
	        int statusCode = response.getStatusLine().getStatusCode();
	        if(statusCode == 200) return true;
		} catch (Exception e) {
			e.printStackTrace();
			return isReachable(url, tries + 1);
		}
		return false;
	}
	
	/**
	 * Returns the power of two just at or above the larger window dimension, capped at 4096. For
	 * example, 1920 gives 2048, 2048 gives 2048, 2049 gives 4096, and anything up to 512 gives
	 * 512.
	 */
	public int getMaxSize() {
		int max = Math.max(width,  height);
		if(max > 2048) return 4096;
		if(max > 1024) return 2048;
		if(max > 512) return 1024;
		return 512;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, 
	        Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Only a successful result from the gallery picker is handled. The stored value is a
	    // filesystem path, not the content URI.
	    if (resultCode == Activity.RESULT_OK && requestCode == SELECT_IMAGE) {
	        Uri selectedImage = data.getData();
	        s.imagePath = getRealPathFromURI(selectedImage);
	        saveSettings();
	        setValues();
	    }
	}
	
	  public int dpToPx(int dp) {
		  // Rounds density times dp; at a density of 2.0, 42 dp becomes 84 px.
		  return Math.round(getResources().getDisplayMetrics().density * dp);
	  }
	
	  public void handleLocationPermissions() {
	    permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
	    permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);

	    // Only the permissions not yet granted are requested. If both are already granted, no
	    // dialog appears.
	    permissionsToRequest = permissionsToRequest(permissions);

	    if (permissionsToRequest.size() > 0) {
	      requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), LOCATION_PERMISSION_RESULT);
	    }
	  }

	  public void handleReadExternalStoragePermission(PermissionRequestCallback callback) {
		  // The callback is invoked from `onRequestPermissionsResult` with the current grant state
		  // of the permission.
		  this.readExternalStoragePermissionCallback = callback;

	    permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);

	    permissionsToRequest = permissionsToRequest(permissions);

	    if (permissionsToRequest.size() > 0) {
	      requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), READ_EXTERNAL_STORAGE_PERMISSION_RESULT);
	    }
	  }
	  
	  private ArrayList<String> permissionsToRequest(ArrayList<String> wantedPermissions) {
	    ArrayList<String> result = new ArrayList<>();
	    for (String perm : wantedPermissions) {
	      if (!hasPermission(perm)) {
	        result.add(perm);
	      }
	    }

	    return result;
	  }

	  private boolean hasPermission(String permission) {
	    return checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	  }

	  public boolean isReadExternalStoragePermissionGranted() {
		    return checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	  }
	  
	  @Override
	  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Request codes this class does not know return early, so the rejected-permission handling
		// runs only for its own two codes.
		switch (requestCode) {
		  case LOCATION_PERMISSION_RESULT:
		    break;
		  case READ_EXTERNAL_STORAGE_PERMISSION_RESULT:
			if(readExternalStoragePermissionCallback != null) {
				readExternalStoragePermissionCallback.onResult(hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE));
			}
			break;
		  default:
			return;
		}

		// Permissions still denied are collected in `permissionsRejected`, which is never cleared.
		for (String perm : permissionsToRequest) {
		  if (!hasPermission(perm)) {
		    permissionsRejected.add(perm);
		  }
		}

		if (permissionsRejected.size() > 0) {


		  // The explanation dialog appears only when the system says a rationale should be shown
		  // for the first rejected permission. Its OK button re-requests all rejected permissions
		  // under the location request code.
		  if (shouldShowRequestPermissionRationale(permissionsRejected.get(0))) {
		    new AlertDialog.Builder(this).
			  setMessage("Please understand that you need to allow these permissions if you want to get real sunrise/sunset times").
			  setPositiveButton("OK", new DialogInterface.OnClickListener() {
			      @Override
			      public void onClick(DialogInterface dialog, int which) {
			        requestPermissions(permissionsRejected.toArray(new String[permissionsRejected.size()]), LOCATION_PERMISSION_RESULT);
			      }
			  }).setNegativeButton("Cancel", null).create().show();
		  }

		}

	  }  
	  
	  
	  //touchevents, else scrollview will not work
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false leaves the touch unconsumed, so the scroll view still receives and
			// handles it.
			return false;
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent event){
			return false;
		}
		  
		/**
		 * Receives whether the read-storage permission is granted once the request completes.
		 */
		public interface PermissionRequestCallback {
			void onResult(boolean status);
		}

	  /**
	   * Empty in this class; `cbTrueColorClick` calls it with the new true-color choice after
	   * saving.
	   */
	  public void setEGLConfig(boolean trueColor) { }
}
