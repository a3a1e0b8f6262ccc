package com.fenrovo.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.internal.os.HandlerCaller;
import com.fenrovo.glwallpaper.GLLWPService;

import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the Android system's side of a live wallpaper under Robolectric: binds the service,
 * attaches an engine (the caller the system gives it), makes it visible, and gives the renderer a
 * surface of a size and frames 16 ms apart through the GL stand-in.
 */
public class WallpaperHost {
	public final GLLWPService.GLEngine wallpaper;
	public final GL10 gl = FakeGL.create();

	public WallpaperHost(Class<? extends GLLWPService> serviceClass, int width, int height) {
		GLLWPService service = Robolectric.setupService(serviceClass);
		wallpaper = (GLLWPService.GLEngine) service.onCreateEngine();
		ReflectionHelpers.setField(wallpaper, "mCaller", new HandlerCaller(service, Looper.getMainLooper(), message -> { }, true));
		wallpaper.onCreate(wallpaper.getSurfaceHolder());
		wallpaper.onVisibilityChanged(true);
		wallpaper.renderer.onSurfaceCreated(gl, null);
		wallpaper.renderer.onSurfaceChanged(gl, width, height);
	}

	public void frames(int count) {
		for (int frame = 0; frame < count; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			wallpaper.renderer.onDrawFrame(gl);
		}
	}
}
