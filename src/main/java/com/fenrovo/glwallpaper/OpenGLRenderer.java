/*
 * Passes GLSurfaceView renderer callbacks to an OpenGLEngine. The constructor creates the engine
 * from its class and starts it with the context. Size changes, frame draws, pause and resume are
 * forwarded to the engine, while surface creation does nothing.
 */
package com.fenrovo.glwallpaper;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.fenrovo.opengl.OpenGLEngine;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class OpenGLRenderer implements GLSurfaceView.Renderer {

	public OpenGLEngine engine;
	
	public OpenGLRenderer(Context context, Class<? extends OpenGLEngine> engineClass) {

		try {
			// Needs an accessible no-argument constructor; on any failure the trace is printed and
			// engine stays null.
			engine = engineClass.newInstance();
			engine.start(context);
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		
		
	}

	public void onSurfaceCreated(GL10 unused, EGLConfig config) {

	}
	
	public void onDrawFrame(GL10 gl) {
		
		engine.draw(gl);
		
	}

	public void onSurfaceChanged(GL10 gl, int w, int h) {
	    
		engine.setSize(gl, w, h);
		
	}

	public void pause() {
		engine.pause();
	}

	public void resume() {
		engine.resume();
	}

}
