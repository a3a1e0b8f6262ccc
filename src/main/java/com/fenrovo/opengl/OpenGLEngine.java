/*
 * Base engine for an OpenGL ES 1.x scene. It keeps a list of sprites that are ticked and sorted
 * each frame, a list of panels that are drawn and receive clicks, and a registry that maps sprite
 * classes to planes and picks a plane at random by weight. It also loads bitmaps sized to fit the
 * heap and scaled to power-of-two squares. start must run first because bitmap loading reads the
 * stored context, and setSize calls init (which creates drawables and panels) while initialized is
 * false. The sprites and panels lists are guarded by this object's monitor, which Drawables.clear
 * also takes.
 */
package com.fenrovo.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.opengl.GLU;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class OpenGLEngine {
	
	/**
	 * One registry entry, pairing a sprite class with a plane and the weight getRandom gives it.
	 */
	public class ClassPlane {
		Class<? extends Sprite> spriteClass;
		Plane plane;
		int weight;
	}
	
	/**
	 * Lookups match with isAssignableFrom, so asking for a base class also covers entries
	 * registered under its subclasses. exists and clear compare the class exactly instead.
	 */
	public class Drawables {
		public ArrayList<ClassPlane> classPlanes = new ArrayList<ClassPlane>();
		public void add(Class<? extends Sprite> spriteClass, Plane plane) {
			add(spriteClass, plane, 1);
		}
		/**
		 * A pair with the same exact class and the same plane reference is skipped, so the weight
		 * from the first add stays in effect.
		 */
		public void add(Class<? extends Sprite> spriteClass, Plane plane, int weight) {
			if (!exists(spriteClass,plane)) {			
				ClassPlane cp = new ClassPlane();
				cp.spriteClass = spriteClass;
				cp.plane = plane;
				cp.weight = weight;
				classPlanes.add(cp);
			}
		}
		
		/**
		 * The array is sized with the same predicate the loop uses, so every slot is filled in
		 * insertion order. If nothing matches, the array is empty.
		 */
		public Plane[] getPlanes(Class<? extends Sprite> spriteClass) {			
			Plane[] planes = new Plane[getModelCount(spriteClass)];
			
			int index = 0;
			for (ClassPlane cp : classPlanes) {
				if (spriteClass.isAssignableFrom(cp.spriteClass)) {					
					planes[index] = cp.plane;
					index++;					
				}
			}
			
			return planes;
		}
		
		public int getModelCount(Class<? extends Sprite> spriteClass) {
			int amount = 0;
			for (ClassPlane cp : classPlanes) {
				if (spriteClass.isAssignableFrom(cp.spriteClass)) {
					amount++;
				}
			}
			return amount;
		}
		
		public int getModelWeight(Class<? extends Sprite> spriteClass) {
			int weight = 0;
			for (ClassPlane cp : classPlanes) {
				if (spriteClass.isAssignableFrom(cp.spriteClass)) {
					weight += cp.weight;
				}
			}
			return weight;
		}
		
		/**
		 * Weighted pick: randWeight falls in [0, total), and each matching entry owns the
		 * half-open band [weightStart, weightEnd). With weights 1 and 3 the total is 4: a draw of
		 * 0 picks the first entry and draws 1 to 3 pick the second. Returns null when nothing
		 * matches or the weights sum to zero.
		 */
		public Plane getRandom(Class<? extends Sprite> spriteClass) {
			int weight = getModelWeight(spriteClass);
			if (weight > 0) {
			
				int randWeight = rand.nextInt(weight);
				
				int weightStart, weightEnd;
				weightStart = weightEnd = 0;
				
				for (ClassPlane cp : classPlanes) {
					if (spriteClass.isAssignableFrom(cp.spriteClass)) {
						weightEnd += cp.weight;
						if (randWeight >= weightStart && randWeight < weightEnd) {
							return cp.plane;
						}
						weightStart = weightEnd;
					}
				}
				
			}
			
			return null;
		}
		
		public boolean exists(Class<? extends Sprite> spriteClass, Plane plane) {
			for (ClassPlane cp : classPlanes) {
				if (cp.spriteClass == spriteClass && cp.plane == plane) {
					return true;
				}
			}
			return false;
		}
		
		/**
		 * Takes the engine lock used by tick and the draw methods, deletes the GL texture of each
		 * exact-class match, then removes those entries. The matches are collected first because
		 * removing inside the for-each would throw ConcurrentModificationException.
		 */
		public void clear(GL10 gl, Class<? extends Sprite> spriteClass) {
			synchronized (OpenGLEngine.this) {				
				ArrayList<ClassPlane> remove = new ArrayList<OpenGLEngine.ClassPlane>();
				for (ClassPlane cp : classPlanes) {
					if (cp.spriteClass == spriteClass) {
						clearTexture(gl, cp.plane.texture);
						remove.add(cp);
					}
				}				
				classPlanes.removeAll(remove);
				remove.clear();
			}
		}
		
		
		
	}
	
	public Context context = null;
	public float aspect;
	public int width = 0;
	public int height = 0;	
	public float density;
	/**
	 * realOffsetX and realOffsetY, not these two fields, are what the short isVisible overload
	 * subtracts.
	 */
	public float offsetX = 0f;
	public float offsetY = 0f;
	public float realOffsetX = 0f;
	public float realOffsetY = 0f;
	/**
	 * Far clip plane passed to gluPerspective in setSize.
	 */
	public float farZ = 500f;
	/**
	 * Set by setSize: true when the new size differs from the last one.
	 */
	public boolean orientationChanged = false;	
	public int type = 0;
	public Random rand = new Random();
	public boolean benchmark = false;
	public long counter = 0;
	public int timer = 0;
	
	/**
	 * The handler is bound to the main looper, so anything posted to it runs on the UI thread.
	 */
	public void start(Context context) {
		this.context = context;
		handler = new Handler(Looper.getMainLooper());
		
		bt = new BackgroundThread(this.context);		
		
		density = context.getResources().getDisplayMetrics().density;
		Log.i("gl", "density: " + density);
		
		resume();
	}
	
	public void registerSettings(OpenGLSettings s) {
		this.s = s;
	}
	
	/**
	 * Replaces any earlier drawables and panels. Until this runs panels is null, which checkClick
	 * guards against.
	 */
	public void init(GL10 gl) {
		Log.d("opengl","init");
		
		drawables = new Drawables();		
		
		panels = new ArrayList<Panel>();
	}
	
	public boolean orientationLockedPortraitMode;	
	public boolean initialized = false;
	/**
	 * Number of ticks in each fps measurement window. accDelay holds the milliseconds accumulated
	 * in the current window.
	 */
	public int maxBenchmarks = 30;
	public int accDelay = 0;
	public int benchmarkCounter = 0;
	public long lastUpdate = SystemClock.uptimeMillis();
	public static final int ACTION_DOWN = 1;
	public static final int ACTION_UP = 2;
	public static final int ACTION_MOVE = 3;
	/**
	 * Smoothed frame time in units of a 60 fps frame, updated by tick.
	 */
	public float tf;
	
	public float panelZ = -10.0f;
	
	/**
	 * tick is the elapsed time in 16.67 ms frames, so 33 ms gives about 2. A gap above 100 frames
	 * (about 1.7 s) is counted as 1 frame. tf then keeps five sixths of its old value: tf 1 with
	 * tick 2 becomes (5 + 2) / 6 ≈ 1.17.
	 */
	public void tick() {
		counter++;
		
		accDelay += (SystemClock.uptimeMillis() - lastUpdate);
		float tick = (SystemClock.uptimeMillis() - lastUpdate) / 16.6666f;
		if (tick > 100) tick = 1;
		tf = (tf * 5f + tick) / 6f;
		
		lastUpdate = SystemClock.uptimeMillis();
		
		benchmarkCounter++;		
		// fps is 1000 divided by the average frame time. For example, 30 frames taking 500 ms
		// average 16.7 ms, which logs 60.
		if (benchmarkCounter == maxBenchmarks) {
			if (benchmark) {
				Log.d("gl","benchmark fps: " + (1000f / (accDelay / (float)benchmarkCounter)));
			}
			benchmarkCounter = 0;
			accDelay = 0;
		}
		
		// Tick and sort sprites
		synchronized (this) {		
						
			for (Sprite s : sprites) {
				s.tick();
			}
			if (sortSprites) {
				Collections.sort(sprites);
			}
		}
	}
	
	/**
	 * Only advances the simulation. Drawing sprites and panels takes separate calls to drawSprites
	 * and drawPanels.
	 */
	public void draw(GL10 gl) {
		tick();		
	}
	
	public void drawSprites(GL10 gl) {
		synchronized (this) {
			for (Sprite s : sprites) {				
				if (s != null) {
					s.draw(gl);
				}
			}
		}
	}
	public void drawPanels(GL10 gl) {
		
		synchronized (this) {
			for (Panel drawPanel : panels) {			
				// A PanelView renders its view only once viewReady is set, and always before the
				// panel's own draw.
				if (drawPanel instanceof PanelView) {
					if (((PanelView)drawPanel).viewReady) {
						((PanelView)drawPanel).renderView(gl);
					}
				} 					
				drawPanel.draw(gl);
			}
		}
	}
	
	public void setSize(GL10 gl, int width, int height) {
		Log.d("opengl","setSize " + width + ", " + height);
		
		if (width == this.width && height == this.height) {
			orientationChanged = false;
		} else {
			orientationChanged = true;
		}
		this.width = width;
		this.height = height;

		// aspect also scales getX, isVisible and getMaxPanelWidth, so it must be current before
		// any of them is used.
		aspect = (float) width / height;

		if (!initialized)
			init(gl);		

		/*
		 * Set our projection matrix. This doesn't have to be done each time we
		 * draw, but usually a new projection needs to be set when the viewport
		 * is resized.
		 */
		gl.glPushMatrix();
		gl.glViewport(0, 0, this.width, this.height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// 45° vertical field of view with near plane 1 and far plane farZ. Half of that angle is
		// the source of the 0.415 factor (about tan 22.5°) used by the coordinate helpers below.
		GLU.gluPerspective(gl, 45f, (float) this.width / this.height,
				1f, farZ);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glPopMatrix();
	}
	
	public void resume() {				
	}	
	
	public void pause() {
	}
		
	public void clearTexture(GL10 gl, Texture texture) {
		clearTexture(gl,texture.textureId);
	}
	
	public void clearTextureIfPresent(GL10 gl, Plane plane) {
		if (plane != null && plane.texture != null) {
			clearTexture(gl,plane.texture.textureId);
		}
	}
	
	/**
	 * glDeleteTextures reads the ids from a direct, native-order buffer; here it holds one id.
	 */
	public void clearTexture(GL10 gl, int textureId) {
		IntBuffer buffer = ByteBuffer
					.allocateDirect(4)					
					.order(ByteOrder.nativeOrder())
					.asIntBuffer();					
				buffer.put(0, textureId);				
				gl.glDeleteTextures(1, buffer);
				buffer.clear();	
	}
	
	public Bitmap loadBitmap(int resource) {
		return loadBitmap(resource, -1);
	}
	
	public Bitmap loadBitmap(String filename) {		
		return loadBitmap(filename, -1);
	}
	
	public Bitmap loadBitmap(int resource, int size) {
		return loadBitmap(null, resource, size);
	}
	public Bitmap loadBitmap(int resource, int size,Config config) {
		return loadBitmap(null,resource, size, config);
	}
	public Bitmap loadBitmap(String filename, int size) {
		return loadBitmap(filename, -1, size);
	}
	public Bitmap loadBitmap(String filename, int size, Config config) {
		return loadBitmap(filename, -1,size,config);
	}
	public Bitmap loadBitmap(String filename, int resource, int size) {
		return loadBitmap(filename, resource, size, null);
	}
	public Bitmap loadReducedBitmap(int resource, int size, Config config) {
		return loadBitmap(null, resource, size, -2, config);
	}
	public Bitmap loadBitmap(String filename, int resource, int size, Config config) {
		return loadBitmap(filename, resource, 1, size, config);
	}
	
	// Load bitmap, resample to a POT
	public Bitmap loadBitmap(String filename, int resource, int minSize, int size, Config config)
	{
		try {
		    BitmapFactory.Options options = getOptions(filename, resource, config);		    
		    if (options.inSampleSize < minSize) {
		    	options.inSampleSize = minSize;
		    } else if (options.inSampleSize > 1) {
		    	Log.d("gl","downsampled");
		    }		    
		   
		    if (config != null) {
		    	options.inPreferredConfig = config;    	
	    	}
		    
		    Bitmap bmp = null;
		    
		    if (filename != null) {
		    	try {
			    	Log.i("gl","loading bmp: " + filename);  
			    	
			    	InputStream in = context.openFileInput(filename);
			    	bmp = BitmapFactory.decodeStream(in,null,options);		    
			    	in.close();
			    	
		    	} catch (Exception e) {
		    		Log.i("gl","not found in internal storage, trying external");
		    		bmp = BitmapFactory.decodeFile(filename,options);
		    	}
		    } else { 
			    bmp = BitmapFactory.decodeResource(context.getResources(), resource, options);
		    }
		    	    
		    if (bmp == null) {		    	
		    	Log.i("gl","bitmap couldn't load");		    	
		        return null;
		    }
		    if (size == -1) {
		    	size = getNextPOT(bmp.getWidth());
		    	if (size > 1024) {
		    		if (Math.max(width,height) >= 1280) {
		    			size = 1280;
		    		} else {
		    			size = 1024;
		    		}
		    	}
		    }
		    
		    if (size > -2 && (bmp.getWidth() > size || bmp.getWidth() < size) ) {	    	
		    	bmp = Bitmap.createScaledBitmap(bmp, size, size, true);	    	
		    }
				    
		    return bmp;
	    } catch (Exception ex) {
	    	ex.printStackTrace();	    	
	    }
		
		return null;
	}
	
	public BitmapFactory.Options getOptions(String filename, Config config) {
		return getOptions(filename, -1, config);
	}
	public BitmapFactory.Options getOptions(int resource, Config config) {
		return getOptions(null,resource,config);
	}
	/**
	 * ARGB_4444 and RGB_565 use 2 bytes per pixel; every other config, including null, is
	 * estimated at 4. inScaled is false so resources are not density-scaled.
	 */
	public BitmapFactory.Options getOptions(String filename, int resource, Config config) {
		int bytesPerPixel;
    	if (config == Config.ARGB_4444 || config == Config.RGB_565) {
    		bytesPerPixel = 2;
    	} else {
    		bytesPerPixel = 4;
    	}
		
		BitmapFactory.Options options = new BitmapFactory.Options();	    	    
	    options.inJustDecodeBounds = true;
	    options.inScaled = false;
	    options.inSampleSize = 1;
	    decodeBounds(filename, resource, options);
	    
	    long estimate = options.outWidth * options.outHeight * bytesPerPixel; 
		
	    long max = getAvailableMemory();	    
	    
	    Log.d("gl", "max memory:   " + max);
	    Log.d("gl", "estimate bmp: " + estimate);
	    
	    // The sample factor doubles until the estimate fits. For example, 2048×2048 at 4 bytes is
	    // 16 MiB; with 6 MiB available, factor 2 gives 1024×1024×4 = 4 MiB, which fits. The second
	    // condition stops the loop once the estimate is a single pixel's bytes or less, even when
	    // available memory is zero or negative.
	    while (estimate > max && estimate > bytesPerPixel) {
	    	options.inSampleSize = options.inSampleSize + options.inSampleSize;
	    	
	    	decodeBounds(filename, resource, options);
	    	
	    	estimate = options.outWidth * options.outHeight * bytesPerPixel;
	    }
	    
	    if (options.inSampleSize > 1) {
	    	Log.d("gl", "reduced bmp to: " + estimate + " (inSampleSize: " + options.inSampleSize + ")");	    	
	    }
	    
	    options.inJustDecodeBounds = false;
	    
	    return options;
	}
	
	// reads the bounds (or the sampled size) into options: internal storage first, then the path, else the resource
	private void decodeBounds(String filename, int resource, BitmapFactory.Options options) {
	    if (filename != null) {
	    	try {
		    	InputStream in = context.openFileInput(filename);	    		    	
		    	BitmapFactory.decodeStream(in,null,options);		    	
		    	in.close();
	    	} catch (Exception e) {
	    		BitmapFactory.decodeFile(filename,options);
	    	}
	    } else {	    	
	    	// With no filename and a resource of -1 nothing is decoded, and options keep their
	    	// previous out values.
	    	if (resource > -1) {
	    		BitmapFactory.decodeResource(context.getResources(), resource, options);
			}
	    }
	}
	
	// returns true if there is room in memory for the allocated size (with 10% free memory)
	public boolean checkIfAvailableMemory(long allocSize) {
		// The reserve is the larger of 4 MiB and 10% of the maximum heap; with a 64 MiB heap it is
		// 6.4 MiB. Native heap use counts against the Java heap limit here.
		double freeMemory = Math.max(4*1024*1024, Runtime.getRuntime().maxMemory() * 0.1);
		
		if (allocSize + Debug.getNativeHeapAllocatedSize() + (long) freeMemory < Runtime.getRuntime().maxMemory()) {
			return true;
		} else {
			return false;
		}
	}	
	public long getAvailableMemory() {
		// Maximum heap minus the heap already claimed minus the same reserve. With a 64 MiB limit,
		// 40 MiB claimed and 6.4 MiB reserved, this returns about 17.6 MiB. The result can be
		// negative.
		double freeMemory = Math.max(4*1024*1024, Runtime.getRuntime().maxMemory() * 0.1);				
		return Runtime.getRuntime().maxMemory() - (Runtime.getRuntime().totalMemory() + (long) freeMemory);		
	}
	
	public int getMaxSize() {
		// Smallest of 512, 1024, 2048 and 4096 that is at least the larger screen side; a 1280
		// side gives 2048.
		int size = Math.max(width,height);
		if (size > 2048) {
			return 4096;
		} else if (size > 1024) {			
			return 2048;
		} else if (size > 512) {			
			return 1024;
		} else {			
			return 512;
		}		
	}
	
	public float getY(float y, float z, Plane plane) {
		return getY(y,z,plane.height);
	}
	public float getY(float y, float z, float height) {
		// At depth |z| the visible half-height is |z|·0.415, so y 0 maps to the bottom edge and y
		// 1 to the top, shifted up by half the plane height. For z -10 and height 2, y 0 gives 1 −
		// 4.15 = −3.15, which puts the plane's bottom edge on the screen's bottom edge. getX does
		// the same scaled by aspect.
		return height / 2f + Math.abs(z) * -0.415f + y * Math.abs(z) * 2 * 0.415f;
	}
	public float getX(float x, float z, Plane plane) {
		return getX(x,z,plane.width);
	}
	public float getX(float x, float z, float width) {
		return width / 2f + Math.abs(z) * -0.415f * aspect + x * Math.abs(z) * 2 * 0.415f * aspect;
	}
	
	public boolean isVisible(float x, float y, float z, float xSize, float ySize) {
		return isVisible(x,y,z,xSize,ySize,realOffsetX,realOffsetY);
	}
	
	public boolean isVisible(float x, float y, float z, float xSize, float ySize, float offsetX, float offsetY) {
		// Points at or in front of z = 0 are never visible. Otherwise the object's box is tested
		// against the frustum's half-extent at its depth. For z -10 and aspect 1.5 the half-width
		// is 6.225, so an object at x 7 with width 2 has its left edge at 6 and counts as visible.
		if (z >= 0) return false;
		
		// compensate for offset, check for object width / height
		x = x - offsetX;
		y = y - offsetY;
		
		float distortFactor = 0.415f;
		boolean visible = true;
		
		if (x + xSize * 0.5f <= z * aspect * distortFactor) visible = false;
		if (x - xSize * 0.5f >= -z * aspect * distortFactor) visible = false;
		if (y - ySize * 0.5f >= -z * distortFactor) visible = false;
		if (y + ySize * 0.5f <= z * distortFactor) visible = false;
		
		return visible;
	}
	
	public boolean isVisible(Sprite sprite) {
		if (sprite.plane != null) {			
			return isVisible(sprite.x,sprite.y,sprite.z,sprite.plane.width,sprite.plane.height);
		} else {			
			return isVisible(sprite.x,sprite.y,sprite.z,0,0);
		}
	}

	float smoothedDeltaRealTime_ms = 17.5f;
	float movAverageDeltaTime_ms = 17.5f;
	long lastRealTimeMeasurement_ms;
	static final float smoothFactor = 0.1f;
	static final float movAveragePeriod = 40f;
	
	
	public void swipe(float startX, float startY) {
	}
	
	public ArrayList<Sprite> adds;
	public ArrayList<Sprite> removes;
	public Button btnPressed;
	
	public ArrayList<Sprite> sprites = new ArrayList<Sprite>();
	public BackgroundThread bt;
	public Handler handler;
	public OpenGLSettings s;
	
	
	public Drawables drawables;
	public ArrayList<Panel> panels;
	public boolean sortSprites = true;
	
	public void setOffset(float x, float y) {		
	}
	
	public void touch(float x, float y) {
	}
	public void doubleTap(float x, float y) {
	}
	public void up(float x, float y) {		
		// correct y, normalize
		x = x * 2 + -1;
		y = 1 - y * 2;
		
		checkClick(x,y,ACTION_UP);
		
		btnPressed = null;
	}
	public void down(float x, float y) {
		// correct y, normalize
		x = x * 2 + -1;		
		y = 1 - y * 2;
		
		checkClick(x,y,ACTION_DOWN);

	}
	
	public void checkClick(float x, float y, int action) {
		
		if (panels != null) {
			// Every panel gets the event; a hit does not stop the loop.
			for (Panel p : panels) {
				p.checkClick(x, y, action);			
			}
		}
	}
	
	public void removeSprites(Class<? extends Sprite> spriteClass) {
		synchronized (this) {					
			ArrayList<Sprite> remove = new ArrayList<Sprite>();
			for (Sprite s : sprites) {
				// isInstance also removes subclasses, unlike Drawables.clear, which matches the
				// exact class.
				if (spriteClass.isInstance(s)) {
					remove.add(s);
				}				
			}
			sprites.removeAll(remove);	
			remove.clear();			
		}
	}
	
	public float getMaxPanelWidth() {
		// Full visible width at panelZ depth: with panelZ -10 this is 8.3·aspect. The height
		// method below gives 8.3.
		return -panelZ * 0.415f * 2f * aspect;
	}
	
	public float getMaxPanelHeight() {
		return -panelZ * 0.415f * 2f;
	}
	
	public Plane drawText(GL10 gl, String text, float sizeFactor, int color, Align align) {
		Paint paint = new Paint();

		paint.setColor(0xFF336611);
		paint.setStyle(Style.FILL_AND_STROKE);
		paint.setAntiAlias(true);
		paint.setColor( color );
		// The colour argument replaces the earlier setColor. Text size is a fraction of the screen
		// height, so a height of 800 and a sizeFactor of 0.05 give 40 px.
		paint.setTextSize(height * sizeFactor);
		
		return drawText(gl,text,paint,align);
	}
	
	public Plane drawText(GL10 gl, String text, Paint paint, Align align) {				
		Paint.FontMetrics fm = paint.getFontMetrics();
		float textHeight = fm.bottom-fm.top;
		
		Log.d("lyxfallan", "font height: " + height);
		
		Rect bounds = new Rect();
		paint.getTextBounds(text,0,text.length(),bounds);
		
		// The bitmap is rounded up to power-of-two sides. The baseline sits at (pHeight +
		// textHeight) / 2, which centres the line's height vertically in the bitmap.
		int pHeight = getNextPOT(textHeight);
		int pWidth = getNextPOT(bounds.width());
		
		float psDevHeight = pHeight / textHeight;
		
		Bitmap bmp = Bitmap.createBitmap(pWidth, pHeight, Config.ARGB_4444);
		
		Canvas canvas = new Canvas(bmp);				
		if (align == Align.CENTER) {
			canvas.drawText(text,pWidth/2f - bounds.width()/2f,pHeight + (textHeight-pHeight)*0.5f,paint);
		} else if (align == Align.RIGHT) {
			canvas.drawText(text,pWidth - bounds.width(),pHeight + (textHeight-pHeight)*0.5f,paint);
		} else {
			canvas.drawText(text,0,pHeight + (textHeight-pHeight)*0.5f,paint);
		}
		
		float textPlaneDevWidth = (float) pWidth / pHeight;
		// The plane's world height is the text's share of the screen height at panelZ depth,
		// enlarged by pHeight / textHeight so glyphs keep their scale despite the padding. With a
		// text height of 40, a screen height of 800 and panelZ -10: 0.5 × 64/40 = 0.8 high, and
		// with a 256-wide bitmap the plane is 3.2 wide.
		float textPlaneHeight = (textHeight/height) * -panelZ;
		
		return new Plane(gl,bmp,textPlaneDevWidth * textPlaneHeight * psDevHeight,textPlaneHeight * psDevHeight,1,1);
	}
	
	/**
	 * Below 2 returns 1, 2 to 4 returns 4, and above that the next power of two up to 2048 (300
	 * gives 512). Anything larger than 2048 returns 4096.
	 */
	public int getNextPOT(float original) {		
		if (original < 2) {
			return 1;
		} else if (original <= 4) {
			return 4;
		} else if (original <= 8) {
			return 8;
		} else if (original <= 16) {
			return 16;
		} else if (original <= 32) {
			return 32;
		} else if (original <= 64) {
			return 64;
		} else if (original <= 128) {
			return 128;
		} else if (original <= 256) {
			return 256;
		} else if (original <= 512) {
			return 512;
		} else if (original <= 1024) {
			return 1024;
		} else if (original <= 2048) {
			return 2048;
		}
		return 4096;
	}
}
