/*
 * Tests the OpenGL toolkit classes against FakeGL, or a proxy that records GL calls, using an
 * OpenGLEngine started on the application and sized 1000x1000. Tests cover button clicks on a
 * panel, digit glyphs, colour and day faders, and bitmap loading when memory is full or when a
 * load arrives mid-decode. They also cover boxes and lines, weighted plane picking by sprite
 * class, frustum visibility and sprite sort order.
 */
package com.fenrovo.opengl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.fenrovo.host.FakeGL;
import com.zenmevia.game.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.Buffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ToolkitTest {
	OpenGLEngine engine = new OpenGLEngine();
	GL10 gl = FakeGL.create();

	@Before
	public void startEngine() {
		engine.start(RuntimeEnvironment.getApplication());
		engine.setSize(gl, 1000, 1000);
	}

	@Test
	public void buttonOnAPanelClicksWhenPressedAndReleasedOnIt() {
		final int[] clicks = { 0 };
		// A panel of the engine's full panel size at the origin, with a 2x2 button at its centre.
		Panel screen = new Panel(gl, engine, engine.getMaxPanelWidth(), engine.getMaxPanelHeight(), 0, 0);
		Button button = new Button(gl, screen, R.drawable.sun, R.drawable.star, 2, 2, 0, 0, new ButtonAction() {
			public void click() {
				clicks[0]++;
			}
		});
		engine.panels.add(screen);
		assertNotNull(button.btnNormal.texture);

		// A press and release on the button, here at 0.5, 0.5, makes btnPressed the button and
		// counts one click.
		engine.down(0.5f, 0.5f);
		assertSame(button, engine.btnPressed);
		engine.up(0.5f, 0.5f);
		assertEquals(1, clicks[0]);

		// A press on it released off it, or a press off it released on it, adds no click; both
		// ends must hit the button.
		engine.down(0.5f, 0.5f);
		engine.up(0.9f, 0.9f);
		engine.down(0.9f, 0.9f);
		engine.up(0.5f, 0.5f);
		assertEquals(1, clicks[0]);
	}

	@Test
	public void digitsDrawEachPlaceAndTheDecimalPoint() {
		final List<Integer> glyphs = new ArrayList<Integer>();
		// Each glyph's texture coordinates are four corners of two floats, so the buffer position
		// divided by 8 gives the glyph index.
		GL10 recording = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (proxy, method, args) -> {
			if (method.getName().equals("glTexCoordPointer")) {
				glyphs.add(((Buffer) args[3]).position() / 8);
			}
			return null;
		});
		Digits digits = new Digits(recording, 2, 1, Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888), 0.1f);
		digits.setValue(42.5f);
		digits.draw(recording);
		// 42.5 draws 4, 2, then glyph 11 for the decimal point, then 5.
		assertEquals(Arrays.asList(4, 2, 11, 5), glyphs);
	}

	@Test
	public void fadersBlendBetweenTheirStops() {
		ColorFader fader = new ColorFader();
		// Below the first stop the fader returns red. At 0.75, halfway between stops 0.5 and 1, it
		// returns the midpoint blend, and past the last stop it returns blue.
		fader.add(0.5f, Color.RED);
		fader.add(1f, Color.BLUE);
		assertEquals(Color.RED, fader.getColor(0.25f));
		assertEquals(Util.colorTransition(Color.RED, Color.BLUE, 0.5f), fader.getColor(0.75f));
		assertEquals(Color.BLUE, fader.getColor(5f));

		DayFader day = new DayFader();
		// Stops are in hours and getColor takes milliseconds. 9h is halfway from 6h black to 12h
		// white, giving 0.5. 3h lies between the 24h stop, taken as midnight, and 6h, giving 0.25.
		// 18h lies between 12h and 24h, giving 0.75.
		day.add(6, 0f, 0f, 0f, 1f);
		day.add(12, 1f, 1f, 1f, 1f);
		day.add(24, 0.5f, 0.5f, 0.5f, 1f);
		Interval colour = new Interval();
		day.getColor(9 * 3600000, colour);
		assertEquals(0.5f, colour.red, 0.001f);
		day.getColor(3 * 3600000, colour);
		assertEquals(0.25f, colour.green, 0.001f);
		day.getColor(18 * 3600000, colour);
		assertEquals(0.75f, colour.blue, 0.001f);

		DayFader byColour = new DayFader();
		byColour.add(12, Color.WHITE);
		byColour.add(24, Color.BLACK);
		byColour.getColor(18 * 3600000, colour);
		assertEquals(0.5f, colour.red, 0.001f);
	}

	@Test
	public void bitmapsStillLoadWhenNoMemoryIsLeft() throws Exception {
		// Reports no free memory at all, so the load must still return a bitmap.
		final OpenGLEngine full = new OpenGLEngine() {
			public long getAvailableMemory() {
				return 0;
			}
		};
		full.start(RuntimeEnvironment.getApplication());
		final Bitmap[] loaded = new Bitmap[1];
		// Runs the load on a daemon thread and waits at most 10 s, so a hang fails instead of
		// blocking the run.
		Thread load = new Thread(() -> loaded[0] = full.loadBitmap(R.drawable.sun, -2, Bitmap.Config.ARGB_8888));
		load.setDaemon(true);
		load.start();
		load.join(10000);
		assertNotNull(loaded[0]);
	}

	@Test
	public void aLoadAskedForDuringADecodeIsLoadedNext() throws Exception {
		File first = png(8), second = png(16);
		BackgroundThread loader = engine.bt;
		// The test holds the loader's monitor, so the thread woken by the first load blocks on it.
		// The second request therefore arrives while the first is in flight, and once the lock is
		// released the 16-pixel image must be loaded within 5 s.
		synchronized (loader) {
			loader.load(first.getPath(), 32);
			while (loader.getState() != Thread.State.BLOCKED) {
				Thread.sleep(1);
			}
			loader.load(second.getPath(), 32);
		}
		for (int wait = 0; wait < 500 && loader.bmpWidth != 16; wait++) {
			Thread.sleep(10);
		}
		assertEquals(16, loader.bmpWidth);
	}

	static File png(int size) throws Exception {
		File file = File.createTempFile("art", ".png");
		file.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	@Test
	public void boxesAndLines() {
		// The box spans x 0 to 4 and y 0 to 2, so its centre is (2, 1). A unit box at x 2 is
		// inside it, and one at x 4 is not.
		Box2d box = new Box2d(0, 4, 2, 0);
		assertEquals(2f, box.x, 0f);
		assertEquals(1f, box.y, 0f);
		assertTrue(Box2d.create(2, 1, 1, 1).inside(box));
		assertFalse(Box2d.create(4, 1, 1, 1).inside(box));

		Line2d line = new Line2d(0, 0, 3, 4);
		assertEquals(5.0, line.getLength(), 1e-6);
		// Stretching the 3-4-5 line by 5 moves each end 2.5 along (0.6, 0.8). The ends become
		// (-1.5, -2) and (4.5, 6), with length 10.
		line.stretch(5);
		assertEquals(10.0, line.getLength(), 1e-4);
		assertEquals(-1.5f, line.p1.x, 1e-4f);
		assertEquals(6f, line.p2.y, 1e-4f);
		assertEquals(10.0, new Line2d(line).getLength(), 1e-4);
	}

	static class Cactus extends Sprite {
	}

	static class Stone extends Sprite {
	}

	@Test
	public void drawablesPickPlanesByClassAndWeight() {
		Bitmap art = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		Plane one = new Plane(gl, art, 1, 1), three = new Plane(gl, art, 1, 1), stone = new Plane(gl, art, 1, 1);
		// Adding plane three twice for Cactus still counts as one model. Sprite.class returns the
		// three distinct planes of both subclasses.
		engine.drawables.add(Cactus.class, one, 1);
		engine.drawables.add(Cactus.class, three, 3);
		engine.drawables.add(Cactus.class, three, 3);
		engine.drawables.add(Stone.class, stone);
		assertEquals(2, engine.drawables.getModelCount(Cactus.class));
		assertEquals(3, engine.drawables.getPlanes(Sprite.class).length);

		// A seeded Random makes the 4000 picks repeatable, and weights 1 and 3 give about 3000
		// picks of three.
		engine.rand = new Random(7);
		int threes = 0;
		for (int i = 0; i < 4000; i++) {
			Plane picked = engine.drawables.getRandom(Cactus.class);
			assertTrue(picked == one || picked == three);
			threes += picked == three ? 1 : 0;
		}
		assertEquals(3000, threes, 150);

		// Clearing Cactus leaves only the Stone plane.
		engine.drawables.clear(gl, Cactus.class);
		assertArrayEquals(new Plane[] { stone }, engine.drawables.getPlanes(Sprite.class));
	}

	@Test
	public void visibilityFollowsTheViewFrustumAndTheOffset() {
		// On the 1000x1000 square at depth -10, visibility ends between 4.6 and 4.7 on either
		// axis, and depth 0 is never visible. Offset 1 shifts the window right, so 5.6 shows and
		// -3.7 does not.
		assertTrue(engine.isVisible(0, 0, -10, 1, 1));
		assertFalse(engine.isVisible(0, 0, 0, 1, 1));
		assertFalse(engine.isVisible(4.7f, 0, -10, 1, 1));
		assertTrue(engine.isVisible(4.6f, 0, -10, 1, 1));
		assertFalse(engine.isVisible(0, -4.7f, -10, 1, 1));
		engine.realOffsetX = 1;
		assertTrue(engine.isVisible(5.6f, 0, -10, 1, 1));
		assertFalse(engine.isVisible(-3.7f, 0, -10, 1, 1));
	}

	@Test
	public void spritesSortBackToFrontWithTheForegroundLast() {
		Sprite far = new Sprite(), near = new Sprite(), frontFar = new Sprite(), frontNear = new Sprite();
		far.z = -50;
		near.z = -5;
		frontFar.z = -30;
		frontNear.z = -2;
		frontFar.foreground = frontNear.foreground = true;
		List<Sprite> sprites = new ArrayList<Sprite>(Arrays.asList(frontNear, near, frontFar, far));
		// Background sprites come first and foreground last, with each group running from the most
		// negative z upward.
		Collections.sort(sprites);
		assertEquals(Arrays.asList(far, near, frontFar, frontNear), sprites);
	}
}
