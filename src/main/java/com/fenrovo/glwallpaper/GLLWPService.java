/*
 * Runs a live wallpaper whose engines draw the OpenGLEngine subclass named by engineClass.
 * onCreateEngine calls init first, so a subclass can set engineClass before each GLEngine is
 * built. GLEngine.onCreate wraps the wallpaper's surface holder in a GLWallpaperView and builds an
 * OpenGLRenderer for engineClass. It then picks an 8888 or 565 EGL config and surface format from
 * the engine's trueColor setting. Afterwards, visibility changes pause or resume both the view and
 * the renderer, home-screen offsets go to the engine, and touches go to the view.
 */
package com.fenrovo.glwallpaper;

import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.fenrovo.opengl.OpenGLEngine;

/**
 * The live wallpaper: each engine renders engineClass on the wallpaper's surface
 * through a GLWallpaperView that draws on the engine's surface holder.
 */
public class GLLWPService extends WallpaperService {
	/**
	 * Stays null unless a subclass's init sets it, and GLEngine.onCreate passes it to
	 * OpenGLRenderer.
	 */
	public Class<? extends OpenGLEngine> engineClass;

	/** Sets engineClass; called before engines are made. */
	public void init() {
	}

	@Override
	public Engine onCreateEngine() {
		// Runs for every engine, so engineClass is in place before GLEngine.onCreate reads it.
		init();
		return new GLEngine();
	}

	public class GLEngine extends Engine {
		public GLWallpaperView view;
		public OpenGLRenderer renderer;
		public OpenGLEngine engine;

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			setTouchEventsEnabled(true);

			// getHolder is overridden so the view draws on the wallpaper engine's surface holder.
			view = new GLWallpaperView(GLLWPService.this) {
				@Override
				public SurfaceHolder getHolder() {
					return getSurfaceHolder();
				}
			};
			renderer = new OpenGLRenderer(GLLWPService.this, engineClass);
			// The engine is the instance the renderer built from engineClass, so settings, offsets
			// and drawing share one object.
			engine = renderer.engine;

			// as GLWallpaperActivityOld.setEGLConfig: true colour 8888, else 565
			if (engine.s.trueColor) {
				view.setEGLConfigChooser(8, 8, 8, 8, 0, 0);
				surfaceHolder.setFormat(PixelFormat.RGBA_8888);
			} else {
				view.setEGLConfigChooser(5, 6, 5, 0, 0, 0);
				surfaceHolder.setFormat(PixelFormat.RGB_565);
			}
			// Kept on the view's own field as well as handed to setRenderer.
			view.renderer = renderer;
			view.setRenderer(renderer);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			view.onDestroy();
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			if (visible) {
				view.onResume();
				renderer.resume();
			} else {
				view.onPause();
				renderer.pause();
			}
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
			engine.setOffset(xOffset, yOffset);
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			view.onTouchEvent(event);
		}
	}
}
