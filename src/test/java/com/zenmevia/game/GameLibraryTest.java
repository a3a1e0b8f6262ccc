/*
 * Runs JUnit tests under Robolectric against the game library: touch routing from GameView to
 * windows and buttons, window scrolling and drawing, image list fetching and loading from a local
 * HTTP server, button sizing, image URL rotation, SHA-1 hashing, fading, sprite animation and
 * colour and range helpers. The helpers gameView, button and touch build a view, a 400x100 button
 * that counts its taps, and touch events.
 */
package com.zenmevia.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.sun.net.httpserver.HttpServer;
import com.zenmevia.game.util.Crypto;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Native graphics mode lets drawing onto a Bitmap produce real pixels, which the scroll test reads
 * back with getPixel.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameLibraryTest {
	/**
	 * Counts button actions across all buttons of one test; JUnit makes a new instance for each
	 * test method, so it starts at 0 every time.
	 */
	int actions;

	GameView gameView() {
		// The game view needs a thread bound to a real set-up activity, and the thread needs its
		// game before the view is built.
		GameThread thread = new GameThread(Robolectric.buildActivity(Activity.class).setup().get());
		thread.setGame(new Game(thread));
		GameView view = new GameView(thread);
		view.surfaceCreated(view.getHolder());
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		return view;
	}

	Button button(Button button, float x, float y) {
		button.setText("Play");
		button.setAlignment(Button.ALIGNMENT_ABSOLUTE);
		button.setPosition(x, y);
		button.setWidth(400);
		button.setHeight(100);
		// Every button from this helper shares one action that only increments actions, so the
		// tests see taps as a count.
		button.setAction(new ButtonAction() {
			public void action() {
				actions++;
			}
		});
		return button;
	}

	static void touch(GameView view, int action, float x, float y) {
		// Down time and event time are both the current shadow clock, and the meta state is 0.
		view.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
	}

	@Test
	public void gameViewHandsTapsToWindowButtonsAndClosesTheWindowOnATapOutside() {
		GameView view = gameView();
		Window menu = new Window(100, 100, 400, 300);
		menu.buttons.add(button(new Button(menu), 0, 0));
		menu.active = true;
		view.windows.add(menu);
		Button pause = button(new Button(view), 0, 500);
		pause.setCommand(7);
		view.components.add(pause);

		// The menu sits at 100,100, so 150,150 is 50,50 inside it, on its button at 0,0; the tap
		// runs the action and leaves the menu open.
		touch(view, MotionEvent.ACTION_DOWN, 150, 150);
		touch(view, MotionEvent.ACTION_UP, 150, 150);
		assertEquals(1, actions);
		assertTrue(menu.active);

		// 50,50 lies outside the 400x300 menu, so a press there closes it.
		touch(view, MotionEvent.ACTION_DOWN, 50, 50);
		assertFalse(menu.active);

		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		// 50,550 lands on the pause button at 0,500 of the view; the press only highlights it, and
		// the release sets the view's command to 7.
		touch(view, MotionEvent.ACTION_DOWN, 50, 550);
		assertSame(pause, view.lastTouchedText);
		assertTrue(pause.isHighlighted());
		touch(view, MotionEvent.ACTION_UP, 50, 550);
		assertEquals(7, view.command);
	}

	@Test
	public void windowScrollsItsContentAndAScrollIsNoTap() {
		Window list = new Window(0, 0, 400, 300);
		Button top = button(new Button(list), 0, 0), bottom = button(new Button(list), 0, 400);
		list.buttons.add(top);
		list.buttons.add(bottom);

		// Content spans 0..500 in a 300-high window, so the tap at 290 can count only if the
		// scroll stops with the bottom button's 400..500 showing at 200..300.
		list.scroll(1000);
		list.onActionDown(10, 290);
		list.onActionUp(10, 290);
		assertEquals(1, actions);

		// A press followed by a scroll and stopScrolling must not count as a tap or leave the top
		// button highlighted.
		list.onActionDown(10, 10);
		list.scroll(-50);
		list.stopScrolling();
		list.onActionUp(10, 60);
		assertEquals(1, actions);
		assertFalse(top.isHighlighted());

		list.scroll(-1000);
		top.setButton(true);
		top.setBgColor(Color.RED);
		Bitmap screen = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		list.draw(new Canvas(screen));
		// Scrolled back to the top, the red top button covers 0..100 in y, so pixel 20,50 is red.
		assertEquals(Color.RED, screen.getPixel(20, 50));
	}

	@Test
	public void imageLoaderLoadsAnImageOfTheAskedLevelFromTheServersList() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", png);
		server.createContext("/", exchange -> {
			// Paths ending in 000.bajs get a list of file, contributor, level lines; the missing
			// list answers 404, and any other path gets an 8x6 PNG.
			byte[] body = exchange.getRequestURI().getPath().endsWith("000.bajs") ? "dune.png,Alice,1\nsky.png,Bob,2\n".getBytes() : png.toByteArray();
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().endsWith("missing/000.bajs") ? 404 : 200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			Connection connection = new Connection(base + "/missing", base + "/images");
			ImageLoader loader = new ImageLoader(connection);
			// The constructor fetches the lists in order; the first fails, so the second, numbered
			// 2, is reported and no list error is raised.
			assertEquals(2, connection.server);
			assertFalse(connection.listError);
			loader.start();
			loader.loadNext(2);
			// Loading runs after start, so the test waits on the latch that setImageLoaded
			// releases.
			assertTrue(connection.loaded.await(20, TimeUnit.SECONDS));
			loader.terminate();
			assertEquals("Bob", connection.contributor);
			// The 8x6 image comes back at the connection's width of 40.
			assertEquals(40, connection.image.getWidth());
			assertEquals(base + "/images/sky.png", loader.currentUrl.url);
			// List entries resolve against the list's own folder, so dune.png becomes
			// base/images/dune.png.
			assertEquals(base + "/images/dune.png", new UrlFetcher().fetch(base + "/images/000.bajs").get(0).url);

			Connection nowhere = new Connection(base + "/missing");
			new ImageLoader(nowhere);
			// With its only list missing, the constructor reports a list error.
			assertTrue(nowhere.listError);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void buttonTextAndInfoTakeTheirFullWidthUnlessScaled() {
		Button play = new Button(400, 300), scaled = new Button(400, 300);
		scaled.setTextScaleX(1);
		scaled.setInfoTextScaleX(1);
		for (Button button : new Button[] { play, scaled }) {
			button.setText("Play");
			button.setInfo("Start a new game");
		}
		assertTrue(play.getWidth() > 0);
		// Equal sizes show that an unset scale measures like a scale of 1.
		assertEquals(scaled.getWidth(), play.getWidth(), 0);
		assertEquals(scaled.getHeight(), play.getHeight(), 0);
		scaled.setInfoTextScaleX(2);
		assertEquals(scaled.getHeight(), scaled.clone().getHeight(), 0);
	}

	/**
	 * Records each callback of the image loader so the test can assert on it; 40x30 is the size it
	 * asks images to be.
	 */
	static class Connection implements ImageLoaderConnection {
		String[] lists;
		int server;
		boolean listError;
		String contributor;
		Bitmap image;
		CountDownLatch loaded = new CountDownLatch(1);

		Connection(String... lists) {
			this.lists = lists;
		}

		public String[] getImageUrlList() {
			return lists;
		}

		public void setImageLoaderTryingServer(int server) {
			this.server = server;
		}

		public void setImageListLoadError() {
			listError = true;
		}

		public Activity getActivity() {
			return null;
		}

		public int getWidth() {
			return 40;
		}

		public int getHeight() {
			return 30;
		}

		public void setImageLoaded(Bitmap bitmap) {
			image = bitmap;
			loaded.countDown();
		}

		public void setImageContributor(String contributor) {
			this.contributor = contributor;
		}
	}

	static ImageUrl url(String name, int level) {
		ImageUrl url = new ImageUrl();
		url.url = name;
		url.level = level;
		return url;
	}

	@Test
	public void imageUrlListShowsEachImageOfALevelBeforeRepeating() {
		ImageUrlList list = new ImageUrlList();
		list.add(url("a", 1));
		list.add(url("b", 1));
		list.add(url("c", 2));
		// Level 1 hands out a and then b; only after both are shown does it return to a.
		assertEquals("a", list.getNextImageUrl(1).url);
		assertEquals("b", list.getNextImageUrl(1).url);
		// c is the only level 2 image, so the random pick must be c, and index 2 is then marked
		// showed.
		assertEquals("c", list.getRandomImageUrl(2).url);
		assertEquals("a", list.getNextImageUrl(1).url);
		assertTrue(list.get(2).showed);
		assertTrue(list.contains("b"));
		list.reset();
		assertEquals(3, list.getImageUrls(new int[] { 1, 2 }).size());
	}

	@Test
	public void sha1IsTheHexDigestOfTheUtf8Text() {
		// The first two values are the standard SHA-1 digests of abc and of the empty text.
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Crypto.SHA1("abc"));
		assertEquals("da39a3ee5e6b4b0d3255bfef95601890afd80709", Crypto.SHA1(""));
		assertEquals("7bf1f5ba519568cc471d3aefacf9bcec233ebeb8", Crypto.SHA1("\u00f6ken"));
	}

	@Test
	public void faderStepsToItsStopValue() {
		Fader fader = new Fader(new Game(null));
		fader.start(0, 100, 170);
		for (int i = 0; i < 5; i++) {
			fader.fade();
		}
		// Five fades from 0 toward 100 reach 50, so each step adds 10 and percent tracks the share
		// covered.
		assertEquals(50, fader.value);
		assertEquals(0.5f, fader.percent, 0.001f);
		for (int i = 0; i < 6; i++) {
			fader.fade();
		}
		assertEquals(100, fader.value);
		assertTrue(fader.faded());

		fader.start(100, 0, 170);
		// fade(3) moves three steps at once: 100 down to 70, 30 percent of the way.
		fader.fade(3);
		assertEquals(70, fader.value);
		assertEquals(0.3f, fader.percent, 0.001f);
	}

	@Test
	public void spriteCyclesItsFramesAndExpires() {
		SpriteTemplate frames = new SpriteTemplate(4);
		for (int i = 0; i < 4; i++) {
			frames.setBitmap(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), i);
		}
		Sprite sprite = new Sprite(null);
		sprite.setForeground(frames);
		sprite.fgCycleTime = 400;
		sprite.lifeTime = 1000;
		sprite.active = true;
		// Four frames in a 400 ms cycle give 100 ms each: 250 ms in is frame 2, 550 ms is 150 ms
		// into the next cycle, so frame 1, and 1050 ms passes the 1000 ms lifetime.
		sprite.animate();
		ShadowSystemClock.advanceBy(Duration.ofMillis(250));
		sprite.animate();
		assertEquals(2, sprite.fgIndex);
		assertSame(frames.getBitmap(2), sprite.getForeground());
		ShadowSystemClock.advanceBy(Duration.ofMillis(300));
		sprite.animate();
		assertEquals(1, sprite.fgIndex);
		ShadowSystemClock.advanceBy(Duration.ofMillis(500));
		sprite.animate();
		assertFalse(sprite.active);
	}

	@Test
	public void colourTransitionsAndRangesStayWithinTheirEnds() {
		// Fractions beyond 0..1 clamp to the end colours.
		assertEquals(Color.BLUE, Util.colorTransition(Color.RED, Color.BLUE, 2f));
		assertEquals(Color.RED, Util.colorTransition(Color.RED, Color.BLUE, -1f));
		// (5-4)/(8-4) = 0.25; 9 lies past 8, so it clamps to 1, and its inverted value is 0.
		assertEquals(0.25f, Util.rangePercent(5, 4, 8), 0f);
		assertEquals(1f, Util.rangePercent(9, 4, 8), 0f);
		assertEquals(0f, Util.invertedRangePercent(9, 4, 8), 0f);
	}
}
