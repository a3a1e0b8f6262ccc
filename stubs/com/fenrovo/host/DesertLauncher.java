/*
 * Under Robolectric, draws the settings layout 1080 pixels wide into a PNG, then runs the
 * wallpaper 300 frames at 1080x1920 through WallpaperHost and prints engine state and sprite
 * counts.
 */
package com.fenrovo.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.fenrovo.desert.DesertBackground;
import com.fenrovo.desert.FinalActivity;
import com.fenrovo.desert.FinalEngine;
import com.fenrovo.desert.FinalService;
import com.fenrovo.desert.R;
import com.fenrovo.desert.Tumbleweed;
import com.fenrovo.flowers.Flower;
import com.fenrovo.opengl.Sprite;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Plays the Android system's part, and no more: opens the settings screen and saves a picture of it,
 * then binds the wallpaper, gives its surface a size and frames, and prints what the scene holds.
 * Run with: mvn test -Dtest=DesertLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DesertLauncher {
	public static final String PICTURE = "target/settings.png";

	@Test
	public void launch() throws Exception {
		FinalActivity activity = Robolectric.buildActivity(FinalActivity.class).setup().get();
		View settings = activity.findViewById(R.id.llMainLayout);
		settings.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		settings.layout(0, 0, settings.getMeasuredWidth(), settings.getMeasuredHeight());
		Bitmap picture = Bitmap.createBitmap(settings.getWidth(), settings.getHeight(), Bitmap.Config.ARGB_8888);
		settings.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream(PICTURE)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("settings screen: " + PICTURE + " (" + picture.getWidth() + "x" + picture.getHeight() + ")");

		WallpaperHost host = new WallpaperHost(FinalService.class, 1080, 1920);
		host.frames(300);

		FinalEngine e = (FinalEngine) host.wallpaper.engine;
		System.out.printf("time of day: %02d:%02d, sunLevel %.3f%n", e.timer / FinalEngine.HOUR, e.timer / 60000 % 60, e.sunLevel);
		System.out.printf("sky: high #%08X, low #%08X%n", e.skyFaderHigh.color, e.skyFaderLow.color);
		System.out.println("foreground model: " + e.h.getFlowerStrings()[e.s.flowerModels]);
		System.out.println("cacti: " + count(e, Flower.class) + ", tumbleweeds: " + count(e, Tumbleweed.class)
				+ ", vultures: " + count(e, FinalEngine.Vulture.class) + ", ground: " + count(e, FinalEngine.Ground.class)
				+ ", background: " + count(e, DesertBackground.class));
	}

	static int count(FinalEngine e, Class<? extends Sprite> type) {
		int n = 0;
		for (Sprite sprite : e.sprites) {
			if (type.isInstance(sprite)) {
				n++;
			}
		}
		return n;
	}
}
