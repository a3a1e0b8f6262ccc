/*
 * Robolectric tests of the desert settings screen, FinalActivity, on a device with no unlock. They
 * cover which controls stay usable while locked, how the sunrise and sunset sliders keep their
 * order, and the wallpaper, unlock, promo and promo-code buttons. They also cover presets, image
 * picking, a failed image download and the location request at start. Static helpers open the
 * screen, read its shared preferences, run the main looper and release seek bars, and
 * WallpaperTest reuses them. AsyncTasks run inline on the calling thread, so their results are
 * ready as soon as execute returns.
 */
package com.fenrovo.desert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;

import com.fenrovo.glwallpaper.GLWallpaperActivityOld;
import com.fenrovo.glwallpaper.GLWallpaperEngine;
import com.fenrovo.glwallpaper.Item;
import com.fenrovo.opengl.Image;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
	FinalActivity activity;

	@Before
	public void runTasksInPlace() {
		// doInBackground runs on the calling thread, and work posted back to the main looper still
		// waits for idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	static SharedPreferences prefs() {
		Context context = RuntimeEnvironment.getApplication();
		// The same preferences file the activity and wallpaper read, named by
		// R.string.sharedPrefs.
		return context.getSharedPreferences(context.getString(R.string.sharedPrefs), 0);
	}

	static FinalActivity open() {
		// setup takes the activity through create, start and resume, and startup may itself start
		// activities. Clearing them lets getNextStartedActivity return only what a test's clicks
		// start.
		FinalActivity activity = Robolectric.buildActivity(FinalActivity.class).setup().get();
		shadowOf(activity).clearNextStartedActivities();
		return activity;
	}

	static void idle() {
		// Runs tasks posted to the main looper, such as toasts and dialog button handlers, before
		// the test checks them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void release(SeekBar bar, int progress) {
		bar.setProgress(progress);
		// setProgress alone does not act like a finger lift, so the listener the activity
		// registered is called by hand to run its release handler.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
	}

	@Test
	public void opensLockedWithFreeControlsUsableAndPremiumOnesAtDefaults() {
		// Stores 7 for a free control and 77 for a premium one, to show which stored values
		// survive the locked state.
		prefs().edit().putInt("particle_count", 7).putInt("flower_count", 77).commit();
		activity = open();
		assertFalse(activity.s.unlockSettings);

		SeekBar tumbleweeds = activity.findViewById(R.id.sbParticleCount);
		assertSame(activity.findViewById(R.id.llFreeSettings), tumbleweeds.getParent());
		assertTrue(tumbleweeds.isEnabled());
		// The free tumbleweed slider lives in llFreeSettings and shows its stored 7.
		assertEquals(7, tumbleweeds.getProgress());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.txtFreeSettings).getVisibility());

		SeekBar cacti = activity.findViewById(R.id.sbFlowerCount);
		assertFalse(cacti.isEnabled());
		// The premium cactus slider is disabled, and both it and s.flowerCount show the resource
		// default instead of the stored 77.
		assertEquals(activity.getResources().getInteger(R.integer.FlowerCountDefault), cacti.getProgress());
		assertEquals(activity.getResources().getInteger(R.integer.FlowerCountDefault), activity.s.flowerCount);

		View section = activity.findViewById(R.id.llWallpaperSettings);
		assertEquals(View.GONE, section.getVisibility());
		// The button toggles the section: the first click shows it and the second hides it again.
		activity.findViewById(R.id.btnWallpaperSettings).performClick();
		assertEquals(View.VISIBLE, section.getVisibility());
		activity.findViewById(R.id.btnWallpaperSettings).performClick();
		assertEquals(View.GONE, section.getVisibility());
	}

	@Test
	public void sunriseAndSunsetSlidersKeepSunsetAfterSunrise() {
		activity = open();
		// Drags sunrise to an hour past sunset, then at 533 drags sunset to an hour before
		// sunrise. After each release, sunset must still follow sunrise in memory and in the saved
		// preferences.
		release(activity.sbSunrise, activity.s.sunSet + FinalEngine.HOUR);
		assertTrue(activity.s.sunSet > activity.s.sunRise);
		assertTrue(prefs().getInt("sunset", 0) > prefs().getInt("sunrise", 0));

		release(activity.sbSunset, activity.s.sunRise - FinalEngine.HOUR);
		assertTrue(activity.s.sunSet > activity.s.sunRise);
		assertTrue(prefs().getInt("sunset", 0) > prefs().getInt("sunrise", 0));
	}

	@Test
	public void setWallpaperAsksForTheLiveWallpaperAndFallsBackToTheChooser() {
		activity = open();
		// The first click goes through the live-wallpaper intent that names FinalService, and a
		// toast asks the user to apply it.
		activity.findViewById(R.id.btnSetWallpaper).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
		ComponentName wallpaper = intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
		assertEquals(FinalService.class.getName(), wallpaper.getClassName());
		assertEquals(activity.getString(R.string.pleaseApply), ShadowToast.getTextOfLatestToast());

		// where no activity takes the intent, the chooser is tried, and then the device is said not to support it
		activity.leftForWallpaperSelection = false;
		// With checkActivities on, starting an activity that nothing resolves throws, which drives
		// both fallbacks. leftForWallpaperSelection is cleared first so the check at 553 shows it
		// stays false.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		activity.findViewById(R.id.btnSetWallpaper).performClick();
		assertEquals(activity.getString(R.string.liveWallpaperNotSupported), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.leftForWallpaperSelection);
	}

	@Test
	public void savedSettingsAreListedAsPresetAndOnlyPreviewedWhileLocked() throws Exception {
		activity = open();
		// With fresh preferences the saved file holds a particle count of 3, and the spinner lists
		// it after the one entry it had before.
		clickButton(activity.findViewById(R.id.llMainLayout), "Save settings");
		File saved = new File(activity.getFilesDir(), "SavedSettings.lwp");
		assertTrue(new String(Files.readAllBytes(saved.toPath())).contains("\"particleCount\":3"));
		assertEquals(2, activity.spnPresets.getCount());
		assertEquals("Saved Settings", activity.spnPresets.getItemAtPosition(1).toString());

		// Robolectric's Spinner calls its listener inside setSelection, which the listener itself calls: load the item it hands on
		prefs().edit().putInt("particle_count", 9).commit();
		activity.s.load();
		// The loaded preset holds 3, but the locked screen only previews it, so s.particleCount
		// keeps the 9 just loaded from preferences.
		activity.loadPreset((Item) activity.spnPresets.getItemAtPosition(1));
		idle();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You are previewing a preset."));
		assertEquals(9, activity.s.particleCount);
		assertFalse(activity.s.unlockSettings);
	}

	/**
	 * Looks only at direct children of the group, clicks the first Button whose text matches
	 * exactly, and fails the test if none does.
	 */
	static boolean clickButton(ViewGroup group, String text) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof Button && text.equals(((Button) child).getText().toString())) {
				return child.performClick();
			}
		}
		throw new AssertionError("no button " + text);
	}

	@Test
	public void wrongPromoCodeStaysLocked() {
		activity = open();
		activity.findViewById(R.id.btnPromoCode).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("desert");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Sorry, wrong promo code!", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.s.unlockSettings);
		assertFalse(prefs().getBoolean("unlock_settings_override", false));
	}

	@Test
	public void fullVersionAndPromoOpenTheirPagesAndHidePromoIsSaved() {
		activity = open();
		// The unlock button opens fullVersionURL in a VIEW intent, and the promo button opens the
		// promo URL.
		activity.findViewById(R.id.btnUnlockSettings).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(activity.fullVersionURL, intent.getDataString());

		activity.findViewById(R.id.btnPromo).performClick();
		assertEquals(activity.getString(R.string.promoUrl), shadowOf(activity).getNextStartedActivity().getDataString());

		// Hiding the promo hides its button and saves show_promo as false, so it stays hidden next
		// time.
		activity.findViewById(R.id.txtHidePromo).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.btnPromo).getVisibility());
		assertFalse(prefs().getBoolean("show_promo", true));
	}

	@Test
	public void selectImageIsLockedUnlessFreeAndThenSavesThePickedImage() {
		activity = open();
		// While locked, the button starts no picker and only shows the locked message.
		activity.findViewById(R.id.btnImagePath).performClick();
		idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(activity.getString(R.string.lockedSelectImageMessage), ShadowToast.getTextOfLatestToast());

		// freeControls lists the ids that stay usable while locked; adding this button lets it
		// start an ACTION_PICK.
		activity.freeControls = new int[] { R.id.btnImagePath };
		activity.findViewById(R.id.btnImagePath).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

		ShadowContentResolver.registerProviderInternal("gallery", new Gallery());
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
		assertEquals("/sdcard/DCIM/dune.jpg", prefs().getString("image_path", ""));
	}

	@Test
	public void aFailedImageDownloadEndsTheTaskWithNoImage() throws Exception {
		// Port 0 takes any free port, and since no context is created, the download gets an error
		// response.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.start();
		try {
			Image dune = new Image(R.drawable.desert2);
			dune.downloadUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/dune.png";
			dune.filePath = "dune.png";
			activity = open();
			// Both FinalActivity's task and GLWallpaperActivityOld's task end with null instead of
			// an image.
			assertNull(activity.new DownloadImageTask().execute(dune).get());
			GLWallpaperActivityOld old = Robolectric.buildActivity(GLWallpaperActivityOld.class).create().get();
			// The old activity gets a plain GLWallpaperEngine registered before its task runs.
			old.registerEngine(new GLWallpaperEngine());
			assertNull(old.new DownloadImageTask().execute(dune).get());
		} finally {
			// Stops the server even when an assertion fails.
			server.stop(0);
		}
	}

	/** A gallery holding one image. */
	public static class Gallery extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query returns the same single row under the DATA column, whatever uri,
			// projection or selection it gets.
			MatrixCursor images = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			images.addRow(new Object[] { "/sdcard/DCIM/dune.jpg" });
			return images;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void asksForTheLocationAtStart() {
		activity = open();
		// The location request is made during startup, so it is already recorded when open
		// returns.
		String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
		assertTrue(Arrays.asList(asked).contains(Manifest.permission.ACCESS_FINE_LOCATION));
		assertTrue(Arrays.asList(asked).contains(Manifest.permission.ACCESS_COARSE_LOCATION));
	}
}
