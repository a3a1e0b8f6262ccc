/*
 * Previews a GL live wallpaper in an embedded GLWallpaperView and shows its settings controls in a
 * scroll view laid over it. The controls are bound in initControls only after the engine has
 * called registerEngine, and onResume skips that binding while e or e.s is null. Each control
 * writes into the engine's settings object e.s and then calls saveSettings, which either restores
 * the settings that were live before a preset preview or saves in the background. In locked mode,
 * lockSettings moves the free controls into their own section and disables most of the rest.
 * Background tasks fetch a promo record and its icons to style btnPromo, and download, resize and
 * store images.
 */
package com.fenrovo.glwallpaper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrovo.opengl.Image;
import com.fenrovo.opengl.OpenGLEngine;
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
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Implements OnTouchListener so that touches on the settings scroll view can also be forwarded to
 * the GL preview underneath.
 */
public class GLWallpaperActivityOld extends Activity implements View.OnTouchListener {

	/**
	 * Replaced with a new instance whenever the true-color option changes, so other code should
	 * not keep its own reference to it.
	 */
	public GLWallpaperView glview;
	/**
	 * Stays null until registerEngine runs. Most of the methods below cast and dereference it
	 * without checking, so they require a registered engine.
	 */
	public GLWallpaperEngine e;

	// temp holding place for settings in case a preset has been selected but not saved
	public GLWallpaperSettings oldSettings;

	/**
	 * Request code passed to startActivityForResult by the image picker and matched again in
	 * onActivityResult.
	 */
	public static final int SELECT_IMAGE = 10001;

	/**
	 * The engine registers itself here. onResume only builds the controls once this has happened
	 * and e.s exists.
	 */
	public void registerEngine(GLWallpaperEngine engine) {
		e = engine;
	}

	/**
	 * Taken from the window's layout attributes in onCreate, so this holds a layout parameter and
	 * not a measured pixel size.
	 */
	public int width;
	public int height;
	/**
	 * Display density, used in initControls to convert 20 dp into pixels for the scroll-down text
	 * margin.
	 */
	public float density;
	
	/**
	 * The type Gson builds when it deserializes preset JSON in loadPreset(InputStream), so it has
	 * to be set before any preset is loaded.
	 */
	public Class<? extends GLWallpaperSettings> settingsClass;
	public Class<? extends OpenGLEngine> engineClass;
	
	public boolean showMoreWallpapers = true;
	
	public boolean billingSupported;
	
	public int type;
	
	/**
	 * Resource ids of the controls that stay usable in locked mode. It is resolved lazily by
	 * getFreeControls and is null until moveFreeControls or btnImagePathClick needs it.
	 */
	public int[] freeControls;
	
	/**
	 * Created in onCreate on the UI thread. toast, showInfoMessage and the download code post
	 * through it so that background threads can update views.
	 */
	public Handler handler;

	/**
	 * Opened in a browser intent by btnUnlockSettingsClick.
	 */
	public String fullVersionURL;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		android.util.Log.d("glwallpaper", "onCreate()");
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		width = getWindow().getAttributes().width;
		height = getWindow().getAttributes().height;

		setContentView(R.layout.main_old);
		density = getResources().getDisplayMetrics().density;

		glview = (GLWallpaperView) findViewById(R.id.glview);

		// Settings are loaded here only to read trueColor, so that the EGL pixel format is chosen
		// before glview.init runs.
		GLWallpaperSettings settings = new GLWallpaperSettings(this);
		settings.load();

		setEGLConfig(settings.trueColor);
		
		glview.init(this);
		
		handler = new Handler();
		
		// Scroll-view touches go to onTouch, which hands them on to the GL view so the preview
		// still reacts while the controls are on top.
		findViewById(R.id.scrollView).setOnTouchListener(this);
	}
	
	/**
	 * Reads a comma-separated list of view id names from R.string.freeControls, always appends the
	 * preset label and spinner, and resolves each name with getIdentifier. For example,
	 * "btnImagePath" becomes "btnImagePath,txtPresets,spnPresets" and yields three ids. An empty
	 * resource yields just the two preset ids, and a name that does not resolve gives 0.
	 */
	public int[] getFreeControls() {
		String x = getResources().getString(R.string.freeControls);
		// The comma is added only when the resource is non-empty, so the split never produces an
		// empty first name.
		if (!x.equals(""))
			x+=",";
		x+="txtPresets,spnPresets";
		String[] ss = x.split(",");
		int[] s = new int[ss.length];
		for (int i=0; i<ss.length; i++)
			s[i]=getResources().getIdentifier(ss[i], "id", getPackageName());
		return s;
	}
	
	/**
	 * Walks the view tree recursively. A free group is moved whole; a group that is not free is
	 * searched further. Spinners count as leaves even though they are ViewGroups. A leaf that is
	 * not free is disabled, except plain Buttons, which stay clickable so their click handlers can
	 * refuse the action. CheckBox extends Button and is therefore disabled.
	 */
	public void moveFreeControls(ViewGroup vg) {
		ArrayList<View> moveThese = new ArrayList<View>();
		boolean hasFreeControls = false;
		
		if (freeControls==null)
			freeControls = getFreeControls();
			
		int s = vg.getChildCount();
		for (int i=0; i<s; i++) {
			View c = vg.getChildAt(i);
			
			if (c==null)
				continue;
			
			// The preset label and spinner are in the free list but are skipped, so they keep
			// their place in the layout.
			if (c.getId()==R.id.txtPresets || c.getId()==R.id.spnPresets)
				continue;			// don't touch, these have to be here (for now at least)

			if (c instanceof ViewGroup && !(c instanceof Spinner)) {
				if (isFree(c))
					moveThese.add(c);
				else
					moveFreeControls((ViewGroup) c);
			} else {
				if (c instanceof Spinner) {
					android.util.Log.d("glwallpaper", "spinner!");
				}
				if (isFree(c)) {
					moveThese.add(c);
					// Only free leaf controls set this flag. Moving a whole free group does not
					// make the section headers visible.
					hasFreeControls = true;
				} else {
					if (c instanceof Button && !(c instanceof CheckBox)) {
						// leave as is
					} else {
						c.setEnabled(false);
					}
				}
			}
		}
		
		// have to move out of loop as viewgroup will change size in middle of loop otherwise
		for (View c : moveThese) {
			ViewGroup parent = (ViewGroup) c.getParent();
			parent.removeView(c);
			// Requires llFreeSettings to be bound already, which initControls does before it calls
			// lockSettings.
			llFreeSettings.addView(c);
		}
		
		if (hasFreeControls) {
			txtFreeSettings.setVisibility(View.VISIBLE);
			txtPremiumSettings.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Linear scan of freeControls, which must already be resolved. A null view is never counted as
	 * free.
	 */
	public boolean isFree(View c) {
		for (int i : freeControls)
			if (c!=null && c.getId()==i)
				return true;
		
		return false;
	}
	
	/**
	 * When settings are unlocked every control is available; otherwise only the free ones are.
	 */
	public boolean isAvailable(View c) {
		if (((GLWallpaperEngine) e).s.unlockSettings)
			return true;
		
		return isFree(c);
	}

	@Override
	protected void onResume() {
		super.onResume();
		glview.renderer.resume();
		
		android.util.Log.d("wallpaper", "onResume()");
		
	// If the user went to the live wallpaper chooser and this wallpaper is now active, the
	// activity closes itself. In every other case the flag is cleared so that a later resume does
	// not act on it.
	if (leftForWallpaperSelection && wallpaperIsActive()) {
			leftForWallpaperSelection = false;
			finish();
		} else {
			leftForWallpaperSelection = false;

			// Running initControls again on each resume only rebinds views; the null checks in it
			// keep spinner and seekbar listeners from being attached twice.
			if (e!=null && e.s!=null) {
				initControls();
					
				if (e.bt!=null)
					e.bt.unpause();

				if (e!=null)
					e.resume();
			}
		}
	}

	@Override
	protected void onPause() {
		// Rendering and engine work stop first. saveSettings then either restores the settings
		// from before a preset preview or saves the current ones.
		glview.renderer.pause();
		if (e!=null && e.bt!=null)
			e.bt.pause();
		if (e!=null)
			e.pause();
		saveSettings();
		oldSettings = null;
		super.onPause();
	}
		
	@Override
	protected void onDestroy() {
		super.onDestroy();
		android.util.Log.d("glwallpaper", "OpenGLActivity.onDestroy()");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		android.util.Log.d("wallpaper", "onRestart()");
	}

	public boolean leftForWallpaperSelection;

	/**
	 * getWallpaperInfo is null while a static wallpaper is set, so the result is true only when a
	 * live wallpaper whose service name equals serviceName is running.
	 */
	public boolean wallpaperIsActive() {
		WallpaperInfo wi = WallpaperManager.getInstance(GLWallpaperActivityOld.this).getWallpaperInfo();
		return wi!=null && wi.getServiceName()!=null && wi.getServiceName().equals(serviceName);
	}

	public String serviceName;

	public LinearLayout llMainLayout;
	public LinearLayout llFreeSettings;
	public TextView txtFreeSettings;
	public TextView txtPremiumSettings;
	public TextView txtUnlockSettings;
	public TextView txtImagePathDescription;
	public TextView txtPresets;
	public Button btnUnlockSettings;
	public Button btnSetWallpaper;
	public Button btnImagePath;
	public Button btnPromoCode;
	public CheckBox cbTrueColor;
	public CheckBox cbParallaxMode;

	public LinearLayout llInfo;
	public ProgressBar pbInfo;
	public TextView txtInfo;

	public TextView txtWallpaperPerformance;
	public TextView txtScrollSpeed;
	public TextView txtScrollType;
	public TextView txtScrollDelay;
	public LinearLayout llWallpaperSettings;
	public Button btnWallpaperSettings;


	public SeekBar sbWallpaperPerformance;
	public SeekBar sbScrollSpeed;
	public SeekBar sbScrollDelay;
	public Spinner spnScrollType;
	public Spinner spnPresets;
	
	/**
	 * Set by setValues. The spinner listeners ignore any selection within 600 ms of it, because
	 * programmatic setSelection and setAdapter calls also deliver onItemSelected.
	 */
	public long activityStartTime;

	
	/**
	 * Binds every control and attaches listeners only to spinners and seekbars that have not been
	 * bound yet. It then hides the locked options and applies the unlocked or locked layout. It
	 * needs e.s to be present.
	 */
	public void initControls() {
		llMainLayout = (LinearLayout) findViewById(R.id.llMainLayout);
		llFreeSettings = (LinearLayout) findViewById(R.id.llFreeSettings);
		txtFreeSettings = (TextView) findViewById(R.id.txtFreeSettings);
		txtPremiumSettings = (TextView) findViewById(R.id.txtPremiumSettings);
		txtUnlockSettings = (TextView) findViewById(R.id.txtUnlockSettings);
		txtImagePathDescription = (TextView) findViewById(R.id.txtImagePathDescription);
		txtPresets = (TextView) findViewById(R.id.txtPresets);
		btnUnlockSettings = (Button) findViewById(R.id.btnUnlockSettings);
		btnSetWallpaper = (Button) findViewById(R.id.btnSetWallpaper);
		btnImagePath = (Button) findViewById(R.id.btnImagePath);
		btnPromoCode = (Button) findViewById(R.id.btnPromoCode);
		cbTrueColor = (CheckBox) findViewById(R.id.cbTrueColor);
		cbParallaxMode = (CheckBox) findViewById(R.id.cbParallaxMode);
		
		llInfo = (LinearLayout) findViewById(R.id.llInfo);
		pbInfo = (ProgressBar) findViewById(R.id.pbInfo);
		txtInfo = (TextView) findViewById(R.id.txtInfo);
		
		txtWallpaperPerformance = (TextView) findViewById(R.id.txtWallpaperPerformance);
		txtScrollSpeed = (TextView) findViewById(R.id.txtScrollSpeed);
		txtScrollType = (TextView) findViewById(R.id.txtScrollType);
		txtScrollDelay = (TextView) findViewById(R.id.txtScrollDelay);
		llWallpaperSettings = (LinearLayout) findViewById(R.id.llWallpaperSettings);
		btnWallpaperSettings = (Button) findViewById(R.id.btnWallpaperSettings);
		btnPromo = (Button) findViewById(R.id.btnPromo);
		
		btnPromo.setVisibility(View.VISIBLE);
		
		if (!((GLWallpaperEngine) e).s.unlockSettings)
			txtPresets.setText(getText(R.string.presets)+" (PREVIEW)");
		
		// The promo label and link default to the same resource string until ReadPromoFileTask
		// replaces them.
		promoText = promoUrl = getString(R.string.promoUrl);
		
		// promoFetched limits the promo download to once per activity instance, even though
		// initControls runs on every resume.
		if (!promoFetched) {
			new ReadPromoFileTask().execute(new Void[0]);
			promoFetched = true;
		}
		
		// ---------- FIX SCROLL DOWN TEXT ----------
		int px = (int)(20*density);
		// Gives the scroll-down text a top margin of 20 dp (30 px at density 1.5) and a bottom
		// margin of one full display height, which adds that much scrollable room below it.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, px, 0, getWindowManager().getDefaultDisplay().getHeight());
		((TextView) findViewById(R.id.txtScrollDown)).setLayoutParams(params);
		
		// ---------- FILL IN SCROLL TYPE ----------
		if (spnScrollType==null) {
		    // Spinner element
		    spnScrollType = (Spinner) findViewById(R.id.spnScrollType);
	
		    spnScrollType.setPrompt("Select Location");
	
			// The labels come from the string resource ids in GLWallpaperHelper.scroll_type_texts,
			// in order, so each spinner position lines up with a scroll type value.
			ArrayAdapter adapter = new ArrayAdapter<String>(this, R.layout.spinner_closed_item, getStringArray(GLWallpaperHelper.scroll_type_texts));
				
		    // Drop down layout style
			adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
	
		    // attaching data adapter to spinner
		    spnScrollType.setAdapter(adapter);
	
			spnScrollType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					if (activityStartTime > SystemClock.uptimeMillis()-600) {
						android.util.Log.d("wallpaper", "spinner auto select");
						return;
					} else {
						int type = position;
						// Every entry at or beyond SCROLL_TYPE_OFFSET maps to that single type, so
						// later spinner rows all select the same stored value.
						if (position>=GLWallpaperSettings.SCROLL_TYPE_OFFSET)
							type = GLWallpaperSettings.SCROLL_TYPE_OFFSET;
						
						e.s.scrollType = type;
						saveSettings();
					}
				}
	
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}
		
		if (spnPresets==null) {
		    // Spinner element
		    spnPresets = (Spinner) findViewById(R.id.spnPresets);
	
		    spnPresets.setPrompt(getString(R.string.selectPreset));
	
		    // Spinner Drop down elements
		    populatePresets();

			spnPresets.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					if (activityStartTime > SystemClock.uptimeMillis()-600) {
						android.util.Log.d("wallpaper", "spinner auto select");
						return;
					} else {
						// The chosen item is read before the spinner goes back to the placeholder.
						// That later selection of position 0 carries info "", which loadPreset
						// ignores, and picking the same preset again still fires.
						Item item = (Item) spnPresets.getSelectedItem();
						spnPresets.setSelection(0);
						loadPreset(item);
					}
				}
	
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}	
		
		if (sbScrollSpeed==null) {
			sbScrollSpeed = (SeekBar) findViewById(R.id.sbScrollSpeed);
			sbScrollSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// The stored value is the raw progress, while onProgressChanged shows at least
					// 1 in the label. A thumb at 0 therefore reads 1 but saves 0.
					e.s.scrollSpeed = seekBar.getProgress();
					saveSettings();
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					if (progress<1)
						progress = 1;
					txtScrollSpeed.setText(getString(R.string.scrollSpeed)+": "+progress);
				}
			});
		}
		
		if (sbScrollDelay==null) {
			sbScrollDelay = (SeekBar) findViewById(R.id.sbScrollDelay);
			sbScrollDelay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					e.s.scrollDelay = seekBar.getProgress();
					saveSettings();
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					if (progress<1)
						progress = 1;
					txtScrollDelay.setText(getString(R.string.scrollDelay)+": "+progress);
				}
			});
		}
		
		if (sbWallpaperPerformance==null) {
			sbWallpaperPerformance = (SeekBar) findViewById(R.id.sbWallpaperPerformance);
			sbWallpaperPerformance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					e.s.wallpaperPerformance = seekBar.getProgress();
					saveSettings();
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					if (progress<1)
						progress = 1;
					txtWallpaperPerformance.setText(getString(R.string.wallpaperPerformance)+": "+progress);
				}
			});
		}
		
		// Each locked flag hides both the control and its label, so that option cannot be changed
		// from this screen at all.
		if (((GLWallpaperEngine) e).s.lockedImagePath) {
			txtImagePathDescription.setVisibility(View.GONE);
			btnImagePath.setVisibility(View.GONE);
		}
		
		if (((GLWallpaperEngine) e).s.lockedWallpaperPerformance) {
			txtWallpaperPerformance.setVisibility(View.GONE);
			sbWallpaperPerformance.setVisibility(View.GONE);
		}

		if (((GLWallpaperEngine) e).s.lockedScrollSpeed) {
			txtScrollSpeed.setVisibility(View.GONE);
			sbScrollSpeed.setVisibility(View.GONE);
		}

		if (((GLWallpaperEngine) e).s.lockedScrollDelay) {
			txtScrollDelay.setVisibility(View.GONE);
			sbScrollDelay.setVisibility(View.GONE);
		}

		if (((GLWallpaperEngine) e).s.lockedScrollType) {
			txtScrollType.setVisibility(View.GONE);
			spnScrollType.setVisibility(View.GONE);
		}

		if (((GLWallpaperEngine) e).s.lockedParallaxMode) {
			cbParallaxMode.setVisibility(View.GONE);
		}

		// The promo-code button is also hidden once settings are unlocked, because there is
		// nothing left to unlock.
		if (((GLWallpaperEngine) e).s.lockedPromoCode || ((GLWallpaperEngine) e).s.unlockSettings)
			btnPromoCode.setVisibility(View.GONE);
		
		// The locked branch also resets the settings through loadDefaults, inside lockSettings.
		if (((GLWallpaperEngine) e).s.unlockSettings)
			unlockSettings();
		else
			lockSettings();
		
		if (wallpaperIsActive())
			btnSetWallpaper.setVisibility(View.GONE);

	}

	public void btnUnlockSettingsClick(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(fullVersionURL));
		startActivity(intent);			
	}

	/**
	 * promoUrl holds the resource string until ReadPromoFileTask stores field 1 of the promo
	 * record it picked.
	 */
	public void btnPromoClick(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(promoUrl));
		startActivity(intent);					
	}

	public void btnSetWallpaperClick(View v) {
		String langCode = getResources().getConfiguration().locale.getLanguage();
		android.util.Log.d("wallpaper", "locale: "+langCode);
		
		// The toast tells the user which entry to pick, because the chooser intent cannot
		// preselect this wallpaper.
		Toast.makeText(GLWallpaperActivityOld.this, getString(R.string.pleaseSelect)+" '"+getString(R.string.name)+"' "+getString(R.string.fromTheList)+".", Toast.LENGTH_LONG).show();
		Intent intent = new Intent();
		intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
		
		try {
			// The flag is set before startActivity so that onResume can close this activity once
			// the wallpaper is active. It is set even if the launch throws.
			leftForWallpaperSelection = true;
			startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.liveWallpaperNotSupported), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Serializes the whole current settings object with Gson into the private file
	 * SavedSettings.lwp, replacing any earlier save. populatePresets then lists it as "Saved
	 * Settings", because the regex splits the lowercase-to-uppercase boundary.
	 */
	public void btnSaveSettingsClick(View v) {
		Gson gson = new Gson();
		String json = gson.toJson(e.s);
		Log.i("glwallpaper", json);

		try {
			FileOutputStream fos = openFileOutput(
					"SavedSettings" + ".lwp", Context.MODE_PRIVATE);
			fos.write(json.getBytes());
			fos.close();
			
			toast("saved settings");
			populatePresets();
		} catch (Exception ep) {
			ep.printStackTrace();
			toast("error writing settings file");
		}
	}

	public void btnWallpaperSettingsClick(View v) {
		expandCollapse(btnWallpaperSettings, llWallpaperSettings);
	}

	public void btnImagePathClick(View v) {
		// In unlocked mode moveFreeControls never runs, so freeControls may still be null here and
		// is resolved first.
		if (freeControls==null)
			freeControls = getFreeControls();
		
		if (((GLWallpaperEngine) e).s.unlockSettings || isFree(v)) {
			Intent intent = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, SELECT_IMAGE);
		} else
			toast(getString(R.string.lockedSelectImageMessage));			
	}

	/**
	 * The pixel format can only be chosen before a GL view is initialised, so the view is
	 * replaced. The old one is removed, a new one is created, configured and initialised, and it
	 * is inserted at index 0, which the FrameLayout draws first, below the other children.
	 */
	public void cbTrueColorClick(View v) {
		e.s.trueColor = cbTrueColor.isChecked();
		saveSettings();		
		
		if (e.s.trueColor)
			Toast.makeText(GLWallpaperActivityOld.this, getString(R.string.trueColorSelectedMessage)+" '"+getString(R.string.name)+"'", Toast.LENGTH_LONG).show();
		
		FrameLayout frm = ((FrameLayout) findViewById(R.id.frameLayout)); 
		frm.removeView(glview);
		glview = new GLWallpaperView(this);
		
		saveSettings();

		setEGLConfig(e.s.trueColor);

		glview.init(this);
		frm.addView(glview, 0);
	}

	public void cbParallaxModeClick(View v) {
		e.s.parallaxMode = cbParallaxMode.isChecked();
		saveSettings();
		
		if (e.s.parallaxMode) {
		}
	}

	/**
	 * Lowercases the entered code, hashes it with SHA-1 and compares the hex digest with a fixed
	 * value. On a match unlockFromPromoCode runs.
	 */
	public void btnPromoCodeClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Unlock "+getString(R.string.name));
		builder.setMessage("Enter Promo Code");

		final EditText input = new EditText(this);
		builder.setView(input);

		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					if (Crypto.SHA1(input.getText().toString().toLowerCase()).equals("019ab9696909d2310c57996ccf17bc3688696664")) {
						unlockFromPromoCode(input.getText().toString().toLowerCase());
						toast("unlocked!");
					} else {
						toast("Sorry, wrong promo code!");
					}
				} catch (Exception ex) {
					((GLWallpaperEngine) e).s.unlockPermanently();
				}
				return;
			}
		});

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});

		builder.show();			
	}

	/**
	 * True color asks for 8 bits each of red, green, blue and alpha; otherwise it asks for 5-6-5
	 * with no alpha. Neither asks for a depth or stencil buffer, and the surface format matches
	 * the chosen config.
	 */
	public void setEGLConfig(boolean trueColor) {
		if (trueColor) {
			// ARGB_8888 TrueColor
			glview.setEGLConfigChooser(8, 8, 8, 8, 0, 0);
			glview.getHolder().setFormat(PixelFormat.RGBA_8888);
		} else {
			// RGB565 faster color performance
			glview.setEGLConfigChooser(5, 6, 5, 0, 0, 0);
			glview.getHolder().setFormat(PixelFormat.RGB_565);			
		}		
	}
		
	/**
	 * "preset" items come from assets/presets/, and "save" items from private app files. Any other
	 * info, such as the empty placeholder at index 0, is ignored.
	 */
	public void loadPreset(Item item) {
		if (item.info.equals("preset")) {
			try {
				loadPreset(getAssets().open("presets/" + item.value));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (item.info.equals("save")) {
			try {
		         loadPreset(openFileInput(item.value));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reads the whole stream into a string with a newline after each line, then replaces the
	 * engine's settings with the parsed JSON.
	 */
	public void loadPreset(InputStream is) {
        try {
            StringBuffer fileContent = new StringBuffer("");

            BufferedReader reader = new BufferedReader(new InputStreamReader(is));

            String line = "";
            while ((line = reader.readLine()) != null) {
                fileContent.append(line + "\n");
            }
            is.close();

            String json = fileContent.toString();
            // The unlock flags are read before the settings are swapped and then written back into
            // the new object, so loading a preset never changes the unlock state.
            boolean boughtItem = ((GLWallpaperEngine) e).s.unlockSettings;
            boolean promoCodeItem = ((GLWallpaperEngine) e).s.unlockSettingsOverride;

            // Only the first preview in locked mode stores the previous settings. With several
            // previews in a row, the next change still goes back to the settings from before the
            // first one.
            if (!((GLWallpaperEngine) e).s.unlockSettings && oldSettings==null) {
	         	oldSettings = ((GLWallpaperEngine) e).s;
            }

            GLWallpaperSettings newSettings = new Gson().fromJson(json, settingsClass);
	        e.registerSettings(newSettings);
	        ((GLWallpaperEngine) e).s.unlockSettings = boughtItem;
            ((GLWallpaperEngine) e).s.unlockSettingsOverride = promoCodeItem;
			// Updates the controls to the preset's values. It also restarts the 600 ms guard, so
			// the spinner changes it triggers are not treated as user choices.
			setValues();
	        
	        if (!((GLWallpaperEngine) e).s.unlockSettings) {
	        	toast("You are previewing a preset. It will revert back when you change anything. Please get the full version to use all settings.");
	        }
        
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	/**
	 * Lists asset presets and then saved .lwp files as spinner items. The shown name drops the
	 * extension and splits camel case, so "NightSky.json" is shown as "Night Sky". A file name
	 * with no dot makes substring throw, which ends that source's loop but keeps the items already
	 * added.
	 */
	public void populatePresets() {
		
		ArrayList<Item> array = new ArrayList<Item>();
        try {
            String[] files = getAssets().list("presets");
            for (int i = 0; i < files.length; i++) {
            	String filename = files[i];
            	array.add(new Item(filename.substring(0, filename.lastIndexOf('.')).replaceAll("(\\p{Ll})(\\p{Lu})","$1 $2"), files[i], "preset"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
		
        try {
            String[] files = getFilesDir().list(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String fname) {
					if (fname.endsWith(".lwp"))
						return true;
					else
						return false;
				}
			});
            for (int i = 0; i < files.length; i++) {
            	String filename = files[i];
            	array.add(new Item(filename.substring(0, filename.lastIndexOf('.')).replaceAll("(\\p{Ll})(\\p{Lu})","$1 $2"), files[i], "save"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (array.size()>0) {
        	spnPresets.setVisibility(View.VISIBLE);
        	txtPresets.setVisibility(View.VISIBLE);
        	// The placeholder added at index 0 has an empty value and empty info, so selecting it
        	// does nothing.
        	array.add(0, new Item(getString(R.string.selectPreset), "", ""));
			ArrayAdapter adapter = new ArrayAdapter<Item>(this, R.layout.spinner_closed_item, array.toArray(new Item[array.size()]));
			adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
			spnPresets.setAdapter(adapter);
        } else {
        	// With no presets and no saves at all, the label and spinner are hidden.
        	spnPresets.setVisibility(View.GONE);			
        	txtPresets.setVisibility(View.GONE);
        }
	}
	
	public void setValues() {
		// The timestamp is set before the setters run, so the spinner callbacks they cause fall
		// inside the 600 ms ignore window.
		activityStartTime = SystemClock.uptimeMillis();
		cbTrueColor.setChecked(e.s.trueColor);
		cbParallaxMode.setChecked(e.s.parallaxMode);
		sbWallpaperPerformance.setProgress(e.s.wallpaperPerformance);
		sbScrollSpeed.setProgress(e.s.scrollSpeed);
		sbScrollDelay.setProgress(e.s.scrollDelay);
		spnScrollType.setSelection(e.s.scrollType);
	}
	
	/**
	 * While a preset is only being previewed in locked mode, any change restores the settings kept
	 * in oldSettings, saves them right away on this thread and refreshes the controls. The change
	 * just made is discarded. Otherwise the current settings are saved on a background thread.
	 */
	public void saveSettings() {

		if (oldSettings!=null && !((GLWallpaperEngine) e).s.unlockSettings) {
			e.registerSettings(oldSettings);
			oldSettings = null;

			((GLWallpaperEngine) e).s.save();
			setValues();
		} else {
			oldSettings = null;
			new SaveSettingsTask().execute(new Void[0]);
		}
	}

	/**
	 * Runs e.s.save() on an AsyncTask worker so saving does not block the UI thread.
	 */
	public class SaveSettingsTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... voids) {
			e.s.save();
			return null;
		}
		protected void onPostExecute(String result) {
			Log.d("glwallpaper", "SaveSettingsTask.onPostExecute");
		}
	}
	
	/**
	 * Checks with a fixed date window through the two-argument overload below.
	 */
	public boolean isAppturboUnlockable() {
		Date d1 = getDate("2000-01-01");
		Date d2 = getDate("2050-01-01");
		return isAppturboUnlockable(d1, d2);
	}
	
	/**
	 * Returns true only when today is strictly between the two dates and an installed package
	 * matches one of three fixed package names, ignoring case.
	 */
	public boolean isAppturboUnlockable(Date start, Date end) {
		Date today = new Date();
		
		if (!today.after(start) || !today.before(end))
			return false;
				
		List<PackageInfo> packageInfoList = getPackageManager().getInstalledPackages(0);
		for (PackageInfo pi : packageInfoList) {
			if (pi.packageName.equalsIgnoreCase("com.appturbo.appturboCA2015") ||
				pi.packageName.equalsIgnoreCase("com.appturbo.appoftheday2015") ||
				pi.packageName.equalsIgnoreCase("com.appturbo.appofthenight")
					) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Parses a yyyy-MM-dd date in the current locale and falls back to the epoch when parsing
	 * fails.
	 */
	public Date getDate(String dateStr) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", getResources().getConfiguration().locale);
		Date appturboTestedDate;
		try {
			appturboTestedDate = format.parse(dateStr);
		} catch (Exception e) {
			appturboTestedDate = new Date(0);
		}

		return appturboTestedDate;
	}
	
	/**
	 * Sets the unlock flag on the live settings, hides the full-version button, shows the unlocked
	 * text and hides the free-settings section. The flag is not saved here.
	 */
	public void unlockSettings() {
		((GLWallpaperEngine) e).s.unlockSettings = true;
	
		Button btnGetFullVersion;
		btnGetFullVersion = (Button) findViewById(R.id.btnUnlockSettings);
		btnGetFullVersion.setVisibility(View.GONE);
		txtUnlockSettings.setText(getString(R.string.settingsUnlockedText));
		LinearLayout llFreeSettings = (LinearLayout) findViewById(R.id.llFreeSettings);
		llFreeSettings.setVisibility(View.GONE);
	}
		
	/**
	 * Only acts when settings are still locked. After unlockPermanently, the activity restarts
	 * itself with the same intent, so a fresh layout is built with no controls moved or disabled.
	 */
	public void unlockFromPromoCode(String code) {
		if (!((GLWallpaperEngine) e).s.unlockSettings) {
			((GLWallpaperEngine) e).s.unlockPermanently();
			
			Intent intent = getIntent();
			finish();
			startActivity(intent);
		}
	}
	
	/**
	 * The controls are moved and disabled first; then the settings are reset through loadDefaults
	 * and the unlock flag is cleared.
	 */
	public void lockSettings() {
		moveFreeControls(llMainLayout);
		((GLWallpaperEngine) e).s.loadDefaults();
		((GLWallpaperEngine) e).s.unlockSettings = false;
		
		LinearLayout llFreeSettings = (LinearLayout) findViewById(R.id.llFreeSettings);
		llFreeSettings.setVisibility(View.VISIBLE);
	
		Button btnGetFullVersion;
		btnGetFullVersion = (Button) findViewById(R.id.btnUnlockSettings);
		btnGetFullVersion.setVisibility(View.VISIBLE);
		txtUnlockSettings.setText(getString(R.string.settingsLockedText));
	}

	
	
	
	public void showInfoMessage(final String message) {
		showInfoMessage(message, false);
	}

	/**
	 * Posts to the handler so it can be called from worker threads. showProgress decides whether
	 * the spinner bar is shown next to the text.
	 */
	public void showInfoMessage(final String message, final boolean showProgress) {
		handler.post(new Runnable(){ public void run() {
			llInfo.setVisibility(View.VISIBLE);
			txtInfo.setVisibility(View.VISIBLE);
			txtInfo.setText(message);
			if (showProgress)
				pbInfo.setVisibility(View.VISIBLE);
			else
				pbInfo.setVisibility(View.GONE);
		} });
	}
	
	public void hideInfoMessage() {
		handler.post(new Runnable(){ public void run() {
			llInfo.setVisibility(View.GONE);
			txtInfo.setVisibility(View.GONE);
			pbInfo.setVisibility(View.GONE);
		} });
	}

	/**
	 * Converts milliseconds to HH:MM and drops the seconds. For example, 3,725,000 ms is 3725 s,
	 * which gives 1 hour and (3725-3600)/60 = 2 minutes, so "01:02". Hours of 100 or more are
	 * printed in full.
	 */
	public String getTimeString(int duration) {
		int durationSeconds = duration / 1000;
		int hours = durationSeconds / 60 / 60;
		int minutes = (durationSeconds - (hours * 60 * 60)) / 60;
		
		String hoursStr = String.valueOf(hours);
		String minutesStr = String.valueOf(minutes);
		return ((hours < 10) ? "0" + hoursStr : hoursStr) + ":"
			+ ((minutes < 10) ? "0" + minutesStr : minutesStr);
	}

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * exception is the false result.
     */
    private boolean isInstalled(String packageName) {
    	boolean installed;
    	PackageManager pm = getPackageManager();
    	try {
    		pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
    		installed = true;
    	} catch (PackageManager.NameNotFoundException e) {
    		installed = false;
    	}
    	return installed;
    }

    public List<String> packages;
    
    /**
     * Fills a cached list of installed package names on the first call, skipping packages with a
     * null versionName, and answers later calls from that list. The list is never refreshed, and
     * the lock keeps two threads from filling it at once.
     */
    public boolean isInstalledOLD(String packageName) {
    	synchronized(this) {
    	
    	if (packages==null) {
    		android.util.Log.d("glwallpaper", "filling packages array");
    		
    		packages = new ArrayList<String>();
	        PackageManager pm = getPackageManager();
	    	List<PackageInfo> acts = pm.getInstalledPackages(0);
	        for (PackageInfo i : acts) {
	        	if (i.versionName==null)
	        		continue;
	        	packages.add(i.packageName);
	        }
    	} else {
    		android.util.Log.d("glwallpaper", "packages array full: "+packages.size());
    	}
        for (String installedPackage : packages) {
    	
    		if (installedPackage.equals(packageName))
    			return true;
    	}
    	
        return false;
    	}
    }
	
	/**
	 * Resolves each string resource id in order and keeps the order of the input array.
	 */
	public String[] getStringArray(int[] ids) {
		ArrayList<String> list = new ArrayList<String>();
		for (int id : ids) {
			list.add(getString(id));
		}
		return list.toArray(new String[list.size()]);
	}
	
	/**
	 * Queries the media DATA column for the picked content URI and returns the value from the
	 * first row.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Only a successful SELECT_IMAGE result is handled. The file path goes into the
			// settings, which are then saved and shown again.
			if (requestCode == SELECT_IMAGE) {
				Uri selectedImage = data.getData();
				String path = getRealPathFromURI(selectedImage);
				e.s.imagePath = path;
				this.saveSettings();
				this.setValues();
			}
		}
	}	
	
	/**
	 * Downloads an image, scales it to the engine's maximum size and saves it as PNG. The progress
	 * dialog is created on the calling thread and shown through the handler, because
	 * doInBackground runs on a worker thread.
	 */
	public class DownloadImageTask extends AsyncTask<Image, String, Image> {
		public ProgressDialog progressDialog;
		
		public DownloadImageTask() {
			progressDialog = new ProgressDialog(GLWallpaperActivityOld.this);
		}
		
	    protected void onPreExecute() {
	    }
	    
		protected Image doInBackground(final Image... images) {
			final Image image = images[0];
			
			handler.post(new Runnable(){ public void run() {
			    progressDialog.setCancelable(false);
			    progressDialog.setTitle("Downloading");
			    progressDialog.setMessage("Fetching "+getImageName(image));
			    progressDialog.show();	
			} });
			
			Bitmap bmp = downloadImage(image);
			// When the download fails, the task ends early and onPostExecute passes null to
			// downloadComplete.
			if (bmp == null)
				return null;
			
			publishProgress("Resizing image");
			bmp = resizeImage(bmp, e.getMaxSize());

			publishProgress("Saving image");
			saveImage(bmp, image);
	
			return image;
		}

	    protected void onProgressUpdate(String... progress) {
	    	this.progressDialog.setMessage(progress[0]);
	    }
		
		protected void onPostExecute(Image img) {
			if (progressDialog!=null)
				progressDialog.dismiss();
			downloadComplete(img);
		}
	}

	/**
	 * Empty hook that receives the saved image, or null after a failed download, on the UI thread.
	 */
	public void downloadComplete(Image image) {
	}

	/**
	 * Posts through the handler, so any thread can call it.
	 */
	public void toast(final String text) {
		handler.post(new Runnable(){ public void run() {
			Toast.makeText(GLWallpaperActivityOld.this, text, Toast.LENGTH_LONG).show();
		} });
	}
	
	/**
	 * A non-zero string resource id takes priority over the plain name; with neither, the result
	 * is an empty string.
	 */
	public String getImageName(Image image) {
		if (image.nameStringId!=0)
			return getString(image.nameStringId);
		else if (!Util.isEmpty(image.name))
			return image.name;
		else
			return "";
	}
	
	/**
	 * decodeStream returns null for data it cannot decode. On an exception, the info text is set
	 * through the handler and null is returned.
	 */
	public Bitmap downloadImage(final Image image) {
		Bitmap bmp = null;
		
		try {
			Log.d("glwallpaper", "downloading "+image.downloadUrl+"...");
			URL url = new URL(image.downloadUrl);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			connection.setConnectTimeout(10000);
			InputStream input = connection.getInputStream();
			bmp = BitmapFactory.decodeStream(input);
			input.close();
			
			Log.d("glwallpaper", "download done");
			
			return bmp;
		} catch (Exception e) {
			Log.d("fireworks", "error!");
			handler.post(new Runnable(){ public void run() {
				txtInfo.setText("download error");
			} });
			
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Scales the longer side down to maxSize and keeps the aspect ratio. For example, 2000x1000
	 * with maxSize 1024 gives a factor of 0.512 and a 1024x512 result. A bitmap already within the
	 * limit is returned as the same object.
	 */
	public Bitmap resizeImage(Bitmap bmp, int maxSize) {
		if (Math.max(bmp.getWidth(), bmp.getHeight()) > maxSize) {
			float factor;
			
			if (bmp.getWidth() >= bmp.getHeight()) {
				factor = (float) maxSize / bmp.getWidth();
				bmp = Bitmap.createScaledBitmap(bmp, 
						(int) (factor * bmp.getWidth()),
						(int) (factor * bmp.getHeight()), true);					
			} else {
				factor = (float) maxSize / bmp.getHeight();
				bmp = Bitmap.createScaledBitmap(bmp, 
						(int) (factor * bmp.getWidth()),
						(int) (factor * bmp.getHeight()), true);
			}
		} else {
			// do nothing: bitmap is smaller than max size
		}
		
		return bmp;
	}
	
	/**
	 * Writes a PNG, for which the quality argument has no effect, to the private file named by
	 * image.filePath, replacing any earlier file. Errors are only printed.
	 */
	public void saveImage(Bitmap bmp, Image image) {
		try {
			FileOutputStream out = openFileOutput(image.filePath, Context.MODE_PRIVATE);
	        Log.d("glwallpaper", "writing image to device: "+image.filePath);
	        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
	        out.flush();
	        out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * The prefix is the text before the first underscore, and every private file whose name
	 * contains it, apart from fileName itself, is deleted. For example, "sky_v3.png" gives "sky",
	 * which removes "sky_v2.png" and also "bluesky.png".
	 */
	public void cleanPreviousVersions(String fileName) {
		String prefix = fileName.split("_")[0];
		String[] files = getApplicationContext().fileList();
		for (String file : files) {
			if (!file.equals(fileName) && file.contains(prefix))
				deleteFile(file);
		}
	}

	/**
	 * Rounds dp times density; for example, 6 dp at density 1.5 gives 9 px.
	 */
	public int dpToPx(int dp) {
		float density = getResources().getDisplayMetrics().density;
		return Math.round(dp * density);
	}
	
	/**
	 * Toggles the view between GONE and VISIBLE and sets the matching arrow icon on the button's
	 * left side.
	 */
	public void expandCollapse(Button b, View v) {
		Drawable img;
		if (v.getVisibility()==View.GONE) {
			img = getResources().getDrawable(R.drawable.expanded);
	        v.setVisibility(View.VISIBLE);		
	        b.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
		} else {
			img = getResources().getDrawable(R.drawable.collapsed);
	        v.setVisibility(View.GONE);		
	        b.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
		}		
	}

	/**
	 * Fetches a promo record file, picks a random record for an app that is not installed, and
	 * styles btnPromo from it. Records are separated by '*' and fields by ';'. Field 0 is the
	 * label, field 1 the link, fields 2-4 colors, and fields 5 and 6 optional icon URLs.
	 */
	public class ReadPromoFileTask extends AsyncTask<Void, Void, String> {
		public ProgressDialog progressDialog;
		
		String leftUrl = null;
		String rightUrl = null;
				
		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				// The file name is derived from the package name with its dots and a fixed
				// fragment removed.
				String promoCodeUrl = "http://promo.example/files/"+getPackageName().replace(".", "").replace("comadermark", "");
				
				// A trailing "full" or "free" is cut off, so both editions of an app read the same
				// file.
				if (promoCodeUrl.endsWith("full") || promoCodeUrl.endsWith("free"))
					promoCodeUrl = promoCodeUrl.substring(0, promoCodeUrl.length()-4);
				promoCodeUrl += ".txt";
				
				// check if app specific file exists
				if (!isReachable(promoCodeUrl))
					promoCodeUrl = "http://promo.example/files/promo.txt";
				
				HttpClient httpclient = new DefaultHttpClient();
				HttpGet httpget = new HttpGet(promoCodeUrl);

				HttpResponse response = httpclient.execute(httpget);
				HttpEntity entity = response.getEntity();
				BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
				InputStream in = bufHttpEntity.getContent();

				BufferedReader r = new BufferedReader(new InputStreamReader(in));
			    StringBuilder total = new StringBuilder();
			    String line;
			    while ((line = r.readLine()) != null) {
			        total.append(line);
			    }
			    result = total.toString();

			    // readLine already strips line breaks, so the records depend only on '*'
			    // separators.
			    result = result.replace("\n", "").replace("\r", "");

			    String[] lines = result.split("\\*");
			    
			    boolean tryAgain = true;
			    // Up to 100 random picks are made, and any record whose app is installed under one
			    // of the checked package-name forms is rejected. After the last try, the last pick
			    // is kept even if its app is installed.
			    int tries = 100;
			    while (tryAgain) {
				    tries--;
				    
				    // Uses the engine's random generator, so the engine must be registered before
				    // this task runs.
				    int lineNo = e.rand.nextInt(lines.length);
				    result = lines[lineNo];
					String[] parts = result.split(";");
					
					try {
						// promoUrl is assigned on the worker thread for every pick. A record with
						// fewer than two fields throws here and is caught, which leaves tryAgain
						// true, so another record is picked.
						String packageName = promoUrl = parts[1];
						int index = packageName.lastIndexOf(".");
						packageName = packageName.substring(index+1);
						if (packageName.endsWith("free") || packageName.endsWith("full"))
							packageName = packageName.substring(0, packageName.length()-4);
						if (isInstalled("com.fenrovo."+packageName)||
							isInstalled("com.fenrovo."+packageName+"free")||
							isInstalled("com.fenrovo."+packageName+"full")||
							isInstalled("com.swecial."+packageName)||
							isInstalled("com.swecial."+packageName+"vip"))
							tryAgain = true;
						else
							tryAgain = false;
						
						Log.d("glwallpaper", "tryAgain: "+tryAgain+" - "+packageName);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					if (tries==0)
						tryAgain = false;
					
					if (!tryAgain) {
						// Icon URLs are taken only from the record that is finally accepted.
						if (parts.length>5) {
							leftUrl = parts[5];
							if (parts.length>6)
								rightUrl = parts[6];
						}
					}
			    }
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			try {
				if (result!=null) {
				    String[] parts = result.split(";");
				    
				    promoText = parts[0];
				    promoUrl = parts[1];
				    
				    btnPromo.setText(promoText);

				    // With more than two fields, fields 2 to 4 must all be present and valid for
				    // Color.parseColor. Otherwise the exception skips the styling and the icon
				    // fetch, but the label and link set above remain.
				    if (parts.length>2) {
					    int startColor = Color.parseColor(parts[2]);
					    int endColor = Color.parseColor(parts[3]);
					    int iconOutlineColor = Color.parseColor(parts[4]);
					    GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{startColor, endColor});
					    shape.setGradientType (GradientDrawable. RADIAL_GRADIENT);
					    float radius = dpToPx(6);
					    shape.setCornerRadii(new float[]{radius,radius,radius,radius,radius,radius,radius,radius});
					    shape.setStroke(dpToPx(2), iconOutlineColor);
						btnPromo.setBackgroundDrawable(shape);
				    }
				    
				    new FetchPromoImagesTask(leftUrl, rightUrl).execute(new Void[0]);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
		
	public Button btnPromo;
	public String promoText;
	public String promoUrl;
	public boolean promoFetched;
	
	public Bitmap promoBmpLeft;
	public Bitmap promoBmpRight;
	
	/**
	 * Fetches the optional left and right promo icons. A null URL is skipped, and because both
	 * downloads share one try block, a failure on the left icon also skips the right one.
	 */
	public class FetchPromoImagesTask extends AsyncTask<Void, Void, Void> {
		String leftUrl;
		String rightUrl;
		
		public FetchPromoImagesTask(String leftUrl, String rightUrl) {
			this.leftUrl = leftUrl;
			this.rightUrl = rightUrl;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				promoBmpLeft = null;
				promoBmpRight = null;
				
				if (leftUrl!=null) {
					URL url = new URL(leftUrl);
					URLConnection connection = url.openConnection();
					InputStream input = connection.getInputStream();
					promoBmpLeft = BitmapFactory.decodeStream(input);
				}
				
				if (rightUrl!=null) {
					URL url = new URL(rightUrl);
					URLConnection connection = url.openConnection();
					InputStream input = connection.getInputStream();
					promoBmpRight = BitmapFactory.decodeStream(input);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try			{
				// Each icon is bounded to a 42 dp square, and a null drawable leaves that side of
				// the button empty.
				int size = dpToPx(42);
				
				Drawable left = null;
				Drawable right = null;
				
				if (promoBmpLeft!=null) {
					left = new BitmapDrawable(promoBmpLeft);
					left.setBounds(0, 0, size, size);
				}
				
				if (promoBmpRight!=null) {
					right = new BitmapDrawable(promoBmpRight);
					right.setBounds(0, 0, size, size);				
				}
				btnPromo.setCompoundDrawables(left, null, right, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public boolean isReachable(String url) {
		return isReachable(url, 0);
	}
	/**
	 * Sends a GET request and returns true only for HTTP 200. Any other status returns false at
	 * once. Exceptions retry with tries 1, 2 and 3, so there are at most four attempts.
	 */
	public boolean isReachable(String url, int tries) {
		if (tries>3)
			return false;
		
		try {
			boolean result = false;
			
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(url);
	
			HttpResponse response = httpclient.execute(httpget);
	
			StatusLine statusLine = response.getStatusLine();
			if(statusLine.getStatusCode() == HttpStatus.SC_OK){
			    result = true;
			}
			
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return isReachable(url, tries+1);
	}

    @Override
    public boolean onTouch(View v, MotionEvent event) {
    	// Returns false so that the scroll view still handles its own scrolling after the preview
    	// has seen the event.
    	glview.onTouchEvent(event);
    	return false;
    }
    public boolean xxonTouch(View v, MotionEvent event) {
    	return false;
    }
    
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
	
}
