package com.fenrovo.glwallpaper;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * GLSurfaceView that renders the wallpaper engine and forwards touch input
 * (moves, taps, double taps and releases) to it.
 */
public class GLWallpaperView extends GLSurfaceView {

	public OpenGLRenderer renderer;
	
	/**
	 * Standard View constructor. In order to render something, you must call
	 * {@link #init} to register a renderer.
	 */
	public GLWallpaperView(Context context) {
		super(context);
	}

	/**
	 * Standard View constructor. In order to render something, you must call
	 * {@link #init} to register a renderer.
	 */
	public GLWallpaperView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				{
					return false;
				}
			}
		});
		
	}
	
	public GLWallpaperActivityOld activity;
	/**
	 * Must run before any touch arrives, since onTouchEvent dereferences renderer.engine.
	 */
	public void init(GLWallpaperActivityOld glWallpaperActivity) {
		activity = glWallpaperActivity;
		renderer = new OpenGLRenderer(activity, activity.engineClass);
		setRenderer(renderer);
	}

	/** Ends the render thread, as when the view leaves its window. */
	public void onDestroy() {
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		
		// Back is not consumed here, so it reaches the next handler.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			return false;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * Position of the previous event of any kind, so a move delta is measured from the last event,
	 * not from the down.
	 */
	public float lastX;
	public float lastY;
	public float lastXDown;
	public float lastYDown;
	public long lastActionDown;
	@Override 
	public boolean onTouchEvent(MotionEvent event) { 
		Log.d("wallpaper","touch");
	    if(event.getAction()==MotionEvent.ACTION_MOVE) {
	        
	    		// swipe takes a raw pixel delta. The other engine calls take fractions of the
	    		// surface size, e.g. x 540 on width 1080 gives 0.5.
	    		renderer.engine.swipe(event.getX()-lastX, event.getY()-lastY);
	    			renderer.engine.down(event.getX()/renderer.engine.width, event.getY()/renderer.engine.height);
	        
	    }
	    if(event.getAction()==MotionEvent.ACTION_DOWN) {
	    	
	    	renderer.engine.touch(event.getX()/renderer.engine.width, event.getY()/renderer.engine.height);
	    	renderer.engine.down(event.getX()/renderer.engine.width, event.getY()/renderer.engine.height);
			// A second tap within 300 ms and 10 density-scaled pixels counts as a double tap
			if(lastActionDown > 0 && SystemClock.uptimeMillis() - lastActionDown < 300 && ((event.getX()-lastXDown)*(event.getX()-lastXDown)+(event.getY()-lastYDown)*(event.getY()-lastYDown))<((renderer.engine.density*10)*(renderer.engine.density*10)))
			{
				renderer.engine.doubleTap(event.getX()/renderer.engine.width, event.getY()/renderer.engine.height);
				Log.d("wallpaper", "double tap");
			}
			// Recorded after the check, so each tap is compared with the one before it.
			// lastActionDown starts at 0, so the first tap never counts as a double tap.
			lastActionDown = SystemClock.uptimeMillis();
			lastXDown = event.getX();
			lastYDown = event.getY();
	        
	    }
	    if(event.getAction()==MotionEvent.ACTION_UP) {
	    	renderer.engine.up(event.getX()/renderer.engine.width, event.getY()/renderer.engine.height);
	        
	    }
	    lastX = event.getX();
	    lastY = event.getY();
	    // Every action is consumed, so the view keeps receiving the whole gesture.
	    return true; 
	}
	
}
