/*
 * Turns an Android View into a panel texture by drawing the view into a bitmap. The bitmap is
 * scaled to power-of-two sizes and replaces the plane. renderView needs the GL context and is
 * one-shot: it clears view after capturing. Until a capture succeeds, draw shows nothing. WebViews
 * use a Picture captured earlier, in place of drawing the view directly.
 */
package com.fenrovo.opengl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.view.View;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;

import javax.microedition.khronos.opengles.GL10;

public class PanelView extends Panel {

	public boolean viewRendered;
	public boolean viewReady;
	public Picture picture;		// a web view's content, captured on the UI thread
	
	public View view;
	/**
	 * super(engine) skips init, so init is called here with zero size and no parent to create
	 * panels and set the flags.
	 */
	public PanelView(OpenGLEngine engine) {
		super(engine);
		init(null, engine, null, Integer.MIN_VALUE, 0, 0, 0, 0);
	}
	
	public void renderView(GL10 gl)
	{
		viewReady = false;
		if(view!=null)
		{
			if(view instanceof WebView) {
				renderWebView(gl);
				return;
			}
			// Each side is rounded up to a power of two, and the captured bitmap is stretched to
			// those sizes.
			int widthPOT = engine.getNextPOT(view.getWidth());
	 		int heightPOT = engine.getNextPOT(view.getHeight());
			Bitmap b = Bitmap.createBitmap(view.getWidth(),view.getHeight(),Bitmap.Config.ARGB_8888);
			Canvas c=new Canvas(b);   
    		view.draw(c);
    		Bitmap bPOT = Bitmap.createScaledBitmap(b, widthPOT, heightPOT, true);
    		b.recycle();
    		// The old texture is released before the plane is replaced.
    		if(plane != null) engine.clearTexture(gl, plane.texture);
    		plane = new Plane(gl,bPOT,width,height);
    		bPOT.recycle();
    		view = null;
    		viewRendered = true;
    		active = true;
		}
	}
	
	/**
	 * Needs picture to have been set by the page-finished callback. A JPEG copy at quality 60 is
	 * also written to the app's external files directory, and any error there is only printed. The
	 * new plane's original size becomes the dst size.
	 */
	public void renderWebView(GL10 gl) {
	
		int widthPOT = engine.getNextPOT(view.getWidth());
 		int heightPOT = engine.getNextPOT(view.getHeight());
		Picture picture = this.picture;
		Bitmap b = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		picture.draw(c);
try{
	String basePath = engine.context.getExternalFilesDir(null).getPath();
	File fi = new File(basePath + File.separator + "tmpfile" + ".jpg");
	FileOutputStream fos = new FileOutputStream(fi);
	b.compress(Bitmap.CompressFormat.JPEG, 60, fos);
	fos.close();
}catch(Exception e){e.printStackTrace();}		
		Bitmap bPOT = Bitmap.createScaledBitmap(b, widthPOT, heightPOT, true);
		b.recycle();
		if(plane != null) engine.clearTexture(gl, plane.texture);
		plane = new Plane(gl,bPOT,width,height);
		bPOT.recycle();
		dstwidth = plane.origWidth;
		dstheight = plane.origHeight;
		view = null;
		viewRendered = true;
		active = true;
		
	}

	
	/**
	 * Skips ticking and drawing entirely until a texture exists.
	 */
	@Override
	public void draw(GL10 gl) {
		if(viewRendered) {
			super.draw(gl);
		}
	}
}
