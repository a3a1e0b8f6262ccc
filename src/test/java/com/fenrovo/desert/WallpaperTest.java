/*
 * Runs FinalService's wallpaper inside WallpaperHost on a 1080x1920 surface and checks the
 * FinalEngine it drives. Tests cover the scene it builds, cactus planting, and shutdown of the
 * render thread. They also cover settings saved on the settings screen, time of day, sunrise and
 * sunset from location, double-tap replanting, and scrolling. Each test starts after 20 host
 * frames, then changes preferences or sends events and runs more frames before reading engine
 * fields. sprites() filters the engine's sprite list by class, and restoreZone puts back the
 * default time zone that one test changes.
 */
package com.fenrovo.desert;

import static com.fenrovo.desert.SettingsScreenTest.open;
import static com.fenrovo.desert.SettingsScreenTest.prefs;
import static com.fenrovo.desert.SettingsScreenTest.release;
import static com.fenrovo.landscapewallpaper.LandscapeEngine.HOUR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.fenrovo.flowers.Flower;
import com.fenrovo.host.WallpaperHost;
import com.fenrovo.opengl.Sprite;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
	WallpaperHost host;
	FinalEngine engine;
	TimeZone zone = TimeZone.getDefault();

	@Before
	public void startWallpaper() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		host = new WallpaperHost(FinalService.class, 1080, 1920);
		// Twenty frames give the engine time to build its scene before the tests read it.
		host.frames(20);
		engine = (FinalEngine) host.wallpaper.engine;
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	<T> List<T> sprites(Class<T> type) {
		// Keeps the engine's list order and casts each match, so subclasses of type are included.
		List<T> found = new ArrayList<T>();
		for (Sprite sprite : engine.sprites) {
			if (type.isInstance(sprite)) {
				found.add(type.cast(sprite));
			}
		}
		return found;
	}

	@Test
	public void serviceEngineBuildsTheDesertScene() {
		assertTrue(engine.s instanceof FinalSettings);
		assertTrue(engine.h instanceof FinalHelper);
		assertEquals(1, sprites(FinalEngine.Ground.class).size());
		assertEquals(1, sprites(DesertBackground.class).size());
		assertTrue(sprites(Flower.class).size() > 10);
		assertEquals(3, sprites(Tumbleweed.class).size());
		assertEquals(3, sprites(FinalEngine.Vulture.class).size());
		// Packs the square's colour floats back into an ARGB int, with colors[3] as alpha and 0 to
		// 2 as red, green and blue. For example {1, 0, 0, 1} gives 0xFFFF0000, which must equal
		// the high sky fader's colour.
		assertEquals(engine.skyFaderHigh.color, Math.round(engine.square.colors[3] * 255) << 24 | Math.round(engine.square.colors[0] * 255) << 16
				| Math.round(engine.square.colors[1] * 255) << 8 | Math.round(engine.square.colors[2] * 255));
	}

	@Test
	public void gridPlantingPutsEachRowAtOneDepthWithinTheMaxDistance() {
		engine.flowerFillScreen = false;
		// With flowerFillScreen off, plantFlowers plants in rows. computeIfAbsent records the
		// first cactus's z for each row, and every later cactus in that row must match it.
		engine.plantFlowers();
		Map<Integer, Float> rowDepth = new HashMap<Integer, Float>();
		for (Flower cactus : sprites(Flower.class)) {
			assertEquals(rowDepth.computeIfAbsent(cactus.row, row -> cactus.z), cactus.z, 0f);
			// No cactus lies deeper than |startZ| + plantMaxDistance.
			assertTrue(-cactus.z <= Math.abs(engine.startZ) + engine.plantMaxDistance);
		}
		assertTrue(rowDepth.size() > 1);
	}

	@Test
	public void destroyingTheWallpaperEndsItsRenderThread() throws Exception {
		// Reads the view's mGLThread by reflection to watch the render thread directly.
		Thread renderThread = ReflectionHelpers.getField(host.wallpaper.view, "mGLThread");
		assertTrue(renderThread.isAlive());
		host.wallpaper.onDestroy();
		// The timed join makes a thread that never ends fail the test instead of hanging it.
		renderThread.join(5000);
		assertFalse(renderThread.isAlive());
	}

	@Test
	public void settingsSavedOnTheScreenReachTheRunningWallpaper() {
		FinalActivity activity = open();
		release(activity.sbParticleCount, 5);
		// Lets work the screen posted after the release run before the next change.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Model selection 1 limits cacti to the four drawables listed at 798, and the five frames
		// let the engine replant with it.
		activity.spnFlowerModels.setSelection(1);
		host.frames(5);
		assertEquals(5, sprites(Tumbleweed.class).size());
		List<Integer> high = Arrays.asList(R.drawable.cactus1, R.drawable.cactus3, R.drawable.cactus4, R.drawable.cactus7);
		assertFalse(sprites(Flower.class).isEmpty());
		for (Flower cactus : sprites(Flower.class)) {
			assertTrue(high.contains(cactus.plane.image.resourceId));
		}
	}

	@Test
	public void timeOfDayMovesTheSunAndTheSky() {
		// At noon the sun level is above 0.5; at midnight it is below 0 and the low sky colour
		// differs.
		prefs().edit().putInt("time_of_day", 12 * HOUR).commit();
		host.frames(3);
		float noonSun = engine.sunLevel;
		int noonSky = engine.skyFaderLow.color;

		prefs().edit().putInt("time_of_day", 0).commit();
		host.frames(3);
		assertTrue(noonSun > 0.5f);
		assertTrue(engine.sunLevel < 0);
		assertNotEquals(noonSky, engine.skyFaderLow.color);

		// A time of -1 follows the real clock, so timer is milliseconds since midnight within two
		// minutes. For example, 09:30 gives (9 * 60 + 30) * 60000 = 34200000.
		prefs().edit().putInt("time_of_day", -1).commit();
		host.frames(1);
		Calendar now = Calendar.getInstance();
		int sinceMidnight = (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)) * 60000;
		assertEquals(sinceMidnight, engine.timer, 2 * 60000);
	}

	@Test
	public void sunriseMovedPastSunsetOnTheScreenKeepsMiddayInDaylight() {
		FinalActivity activity = open();
		// Sunrise at 21h is past sunset, yet the adjusted midday still falls from sunrise up to
		// before sunset.
		release(activity.sbSunrise, 21 * HOUR);
		host.frames(2);
		assertTrue(engine.s.sunRise <= engine.adjustedMidDay && engine.adjustedMidDay < engine.s.sunSet);
	}

	@Test
	public void gpsPositionWithoutPlayServicesFallsBackAndPlacesSetTheSun() throws Exception {
		// at the pole the sun neither rises nor sets: the saved times stay
		prefs().edit().putBoolean("gps_position", true).putLong("gps_position_latitude", Double.doubleToLongBits(90)).commit();
		host.frames(1);
		int sunRise = engine.s.sunRise, sunSet = engine.s.sunSet;
		// Play services answers from its own thread, then on the main looper
		for (int wait = 0; wait < 100 && engine.s.lastGpsCheck == 0; wait++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(ShadowLog.getLogsForTag("landscape").stream().anyMatch(log -> log.msg.equals("Could not connect to GPS")));
		assertTrue(prefs().getLong("last_gps_check", 0) > 0);
		assertEquals(sunRise, engine.s.sunRise);
		assertEquals(sunSet, engine.s.sunSet);

		// In UTC, (0, 0) gives sunrise near 6h and sunset near 18h. Moving the second value to 45
		// brings sunrise near 3h, since 45 degrees east is 45 / 15 = 3 hours earlier.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		engine.setLocation(0, 0);
		assertEquals(6 * HOUR, engine.s.sunRise, HOUR / 2);
		assertEquals(18 * HOUR, engine.s.sunSet, HOUR / 2);
		engine.setLocation(0, 45);
		assertEquals(3 * HOUR, engine.s.sunRise, HOUR / 2);
	}

	MotionEvent touch(int action, float x) {
		// Single-pointer event at the given x and fixed y 900, with no meta state.
		return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 900, 0);
	}

	@Test
	public void doubleTapSlidesTheCactiDownReplantsThemAndSlidesThemUp() {
		List<Flower> before = sprites(Flower.class);
		// Two down/up pairs at the same spot make a double tap, which starts the slide down.
		for (int tap = 0; tap < 2; tap++) {
			host.wallpaper.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 500));
			host.wallpaper.onTouchEvent(touch(MotionEvent.ACTION_UP, 500));
		}
		assertTrue(engine.rearranging && engine.rearrangeSlideDown);
		// Sixty frames finish the slide down and start the slide up; sixty more end it.
		host.frames(60);
		assertTrue(engine.rearrangeSlideUp);
		host.frames(60);
		assertFalse(engine.rearranging);
		// The cacti after replanting are all new objects, and they end with no slide left.
		assertTrue(Collections.disjoint(before, sprites(Flower.class)));
		assertEquals(0, sprites(Flower.class).get(0).slide, 0);
	}

	@Test
	public void homeScreenOffsetAndSwipeScrollByScrollType() {
		// With the default scroll type, an offset of 1 gives offsetX 2.5 and a swipe leaves it
		// there. realOffsetX trails offsetX over frames and passes 1 within 30.
		host.wallpaper.onOffsetsChanged(1f, 0.5f, 0.25f, 0, 0, 0);
		assertEquals(2.5f, engine.offsetX, 0.001f);
		host.frames(30);
		assertTrue(engine.realOffsetX > 1f);
		host.wallpaper.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 500));
		host.wallpaper.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 400));
		assertEquals(2.5f, engine.offsetX, 0.001f);

		// Scroll type 1 moves with swipes instead: 100 px left adds 100 / 600 * 5 * 0.5 ≈ 0.417. A
		// later home-screen offset no longer changes offsetX.
		prefs().edit().putInt("scroll_type", 1).commit();
		host.wallpaper.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 500));
		host.wallpaper.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 400));
		assertEquals(2.5f + 100 / 600f * 5 * 0.5f, engine.offsetX, 0.001f);
		host.wallpaper.onOffsetsChanged(0f, 0.5f, 0.25f, 0, 0, 0);
		assertEquals(2.5f + 100 / 600f * 5 * 0.5f, engine.offsetX, 0.001f);
	}
}
