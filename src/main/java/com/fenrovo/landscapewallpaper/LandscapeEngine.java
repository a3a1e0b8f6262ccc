/*
 * Renders an animated sky scene with OpenGL ES 1.0: a colour-gradient sky, a pre-rendered star
 * texture, twinkling and shooting stars, a moon, a sun that travels along an ellipse between the
 * configured sunrise and sunset, two drifting cloud layers, crows and feathers. tick advances the
 * clock, derives adjustedTimePercent and feeds sunLevel into every ColorFader, so sky, cloud and
 * foreground colours all follow the sun's height. draw lays the layers down back to front with
 * depth testing off, so call order alone decides what covers what; drawSun writes the sunLevel
 * that a later tick reads. Settings live in s, and checkChangedSettings compares them with cached
 * copies to rebuild only what changed. The sprite list is guarded by synchronizing on the engine.
 */
package com.fenrovo.landscapewallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.opengl.GLU;
import android.os.SystemClock;
import android.util.Log;
import android.widget.TextView;

import com.fenrovo.glwallpaper.GLWallpaperActivity;
import com.fenrovo.glwallpaper.GLWallpaperEngine;
import com.fenrovo.glwallpaper.GLWallpaperHelper;
import com.fenrovo.landscape.R;
import com.fenrovo.location.LocationHelper;
import com.fenrovo.location.LocationHelperCallback;
import com.fenrovo.opengl.ColorFader;
import com.fenrovo.opengl.Interval;
import com.fenrovo.opengl.OpenGLEngine;
import com.fenrovo.opengl.OpenGLSettings;
import com.fenrovo.opengl.Plane;
import com.fenrovo.opengl.Sprite;
import com.fenrovo.opengl.Square;
import com.fenrovo.opengl.Texture;
import com.zenmevia.game.Util;
import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

public class LandscapeEngine extends GLWallpaperEngine {

  
  /**
   * One hour in milliseconds. timer, sunRise, sunSet and the adjusted midday values all count
   * milliseconds since local midnight, so a day is 24 * HOUR = 86400000.
   */
  public static final int HOUR = 1000*60*60;
  
  // GL   
  public IntBuffer myFBO;
  
  // textures
  public Texture landscapeTexture;
  public Texture txParticle;
  public Texture[] txCrows;
  public Plane sun;
  public Plane moon;
  public Plane sunShine;
  public Plane star;
  public Plane nightSky;
  
  public Square square;
  
  public boolean loadTreeModel;
  
  // sprites
  public int featherCount;
  /**
   * Soft cap on live feathers; once featherCount reaches it, getFreeFeather recycles the feather
   * with the least life instead of adding a new sprite.
   */
  public static int maxFeathers = 100;
  
  //colors
  public int fgColor;

  public int moonSize;
  
  public Star[] stars;

  public int birdHuntDirectKills;
  public int birdHuntKills;
  public int birdHuntHits;
  public int birdHuntShots;
  public long lastBirdHuntSave;
  
  public Plane highClouds1;
  public Plane highClouds2;
  public Plane lowClouds;
  public int cloudModels;
  public float[] origCloudVertices;
  
  // clouds
  public Cloud cloudHigh1;
  public Cloud cloudHigh2;
  public Cloud cloudLow1;
  public Cloud cloudLow2;
  
  public long millis;

	public int starCount;
	public int nightSkyColor;
	public float sunMidDayY;
	public float sunMidDayMaxY;

	// settings
	
	public LandscapeSettings s;
	
	/**
	 * Fraction of the screen height, converted to a world y by getY, where the sun's path is
	 * allowed to peak at most.
	 */
	public float sunMidDayMaxYPercent = 0.95f;
	
	/**
	 * Vertical band for crows as fractions of the screen height, converted at the crow's depth in
	 * Crow.init.
	 */
	public float birdsMaxY = 1f;
  public float birdsMinY = .5f;
	/**
	 * Crows spawn at a random depth between -birdsNearZ and -birdsFarZ, that is between -9 and -30
	 * with these defaults.
	 */
	public float birdsFarZ = 30;
	public float birdsNearZ = 9;
  public int birdCount;
  public float birdSize = 0.5f;
  public float featherSize = .24f;

  public boolean enableLandscapeDraw = true;

	public int sunRise;
	public int sunSet;
	
	public float horizonLevel;
  public float horizonLevelAdjustment;
	
	public float sunLevel;
	public float sunEllipseWidth;
	public float sunEllipseHeight;
	/**
	 * Cleared whenever sunrise, sunset, horizon level or screen size change; drawSun then rebuilds
	 * the ellipse before it positions the sun.
	 */
	public boolean sunEllipsePositionSet;
	public float sunEllipseCenter;
	/**
	 * Horizon level, adjustment included, that the current ellipse was built for;
	 * checkChangedSettings compares against it.
	 */
	public float prevHorizonLevel;

  public boolean frameBufferOES = false;

  public boolean gpsPosition;

  public LandscapeHelper h;

  public boolean npotTextures = false;

  /**
   * Time of day remapped so the midpoint between sunrise and sunset is 0.5; drawSun turns it into
   * an ellipse angle.
   */
  public float adjustedTimePercent;

  public int adjustedMidDay;

  public int adjustedMidNight;
	
	/**
	 * Each fader maps sunLevel to a colour: 0 is the sun on the horizon, 1 is the sun at
	 * sunMidDayMaxY, and negative values are below the horizon. Stops cover -0.4 to 1 and setValue
	 * picks the colour for the current level.
	 */
	public LandscapeEngine() {
		skyFaderLow.add(-0.4f,  0x00000044);
		skyFaderLow.add(-0.01f, 0x33FF0044);
		skyFaderLow.add(0.0f,   0xFFFF0000);
		skyFaderLow.add(0.2f,   0xFFBB0077);
		skyFaderLow.add(0.3f,   0xFFD180FF);
		skyFaderLow.add(0.5f,   0xFF87D6FF);
		skyFaderLow.add(1f,     0xFFAAD2FF);
		
		skyFaderHigh.add(-0.02f,0x00000000);
		skyFaderHigh.add(0.0f,  0x000000FF);
		skyFaderHigh.add(0.1f,  0xFF0011FF);
		skyFaderHigh.add(0.7f,  0xFF0048FF);
		skyFaderHigh.add(1.0f,  0xFF0022FF);

		highCloudFaderTop.add(-0.4f,    0x44000000);
		highCloudFaderTop.add(0.0f,   0x88000000);
		highCloudFaderTop.add(0.1f,   0xAA001155);
		highCloudFaderTop.add(0.8f,   0xAAFFFFFF);
		highCloudFaderTop.add(0.9f,   0x00FFFFFF);
		
		highCloudFaderBottom.add(-0.4f,   0x33);
		highCloudFaderBottom.add(-0.3f,   0x11FF0000);
		highCloudFaderBottom.add(0.0f,    0x88FF0000);
		highCloudFaderBottom.add(0.1f,    0x66FF2277);
		highCloudFaderBottom.add(0.8f,    0xAAAAAAAA);
		highCloudFaderBottom.add(0.9f,    0x00BBBBBB);
		
		lowCloudFader.add(0.0f,     0x99110044);
		lowCloudFader.add(-0.2f,    0x99002255);
		lowCloudFader.add(0.1f,     0x00442288);
		lowCloudFader.add(0.9f,     0xFFFFFFFF);
		lowCloudFader.add(1.0f,     0x66FFFFFF);
		
		sunShineFader.add(-0.4f, 0xFF0000FF);
		sunShineFader.add(-0.1f, 0xFFFF0000);
		sunShineFader.add(0f, 0xFFFFFF00);
		sunShineFader.add(0.1f, 0xFFFFFF33);
		sunShineFader.add(0.5f, 0x99FFFF77);
		sunShineFader.add(1f, 0x44FFFFFF);
		
		sunFader.add(-0.4f, 0xFF330000);
		sunFader.add(-0.05f, 0xFFFFFFFF);
		sunFader.add(1f, 0xFFFFFFFF);
	}
	
	public void start(Context context) {
	  super.start(context);
	  // Starting timer value of 7 * HOUR, i.e. 07:00 on the same milliseconds-since-midnight scale
	  // tick uses; tick replaces it on its first run.
	  timer = 25200000;
	}
	

	public Interval c1 = new Interval();
	public Interval c2 = new Interval();
	public Interval c3 = new Interval();
	public Interval c4 = new Interval();
	public ColorFader skyFaderLow = new ColorFader();
	public ColorFader skyFaderHigh = new ColorFader();
	public ColorFader highCloudFaderTop = new ColorFader(); 
	public ColorFader highCloudFaderBottom = new ColorFader(); 
	public ColorFader lowCloudFader = new ColorFader();
	public Plane moonShine;
	public ColorFader sunShineFader = new ColorFader(); 
	public ColorFader sunFader = new ColorFader();
	
	/**
	 * Stores a fix into the settings, recomputes sunrise and sunset for the new coordinates,
	 * persists them and refreshes the settings activity's widgets. Any exception is printed and
	 * swallowed, so a bad fix leaves the earlier times in place.
	 */
	public void setLocation(final double lat, final double lon) {
    try{
      Log.i("landscape", "GPS Position set: " + lat + " " + lon);
      if (context instanceof LandscapeActivity) {
        setText(((LandscapeActivity) context).cbGpsPosition, context.getString(R.string.gpsPosition));
      }
      // Stamping lastGpsCheck first is what keeps tick from asking for another fix for the next 12
      // hours.
      s.lastGpsCheck = System.currentTimeMillis();
      s.gpsPositionLatitude = lat;
      s.gpsPositionLongitude = lon;
      calculateSunriseSunset();
      s.save();
      // setValues touches views, so it is posted to the activity's handler rather than run on the
      // calling thread.
      if (context instanceof LandscapeActivity) {
        ((LandscapeActivity) context).handler.post(new Runnable() {
          public void run () {
            ((LandscapeActivity) context).setValues();
          }
        });
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Marks GPS as active so checkChangedSettings stops calling setGpsPosition, shows a searching
   * message and attaches a callback to a LocationHelper. A fix goes through setLocation; a failed
   * connection still stamps lastGpsCheck and recomputes sun times from the coordinates already
   * stored.
   */
  public void checkLocation() {
    gpsPosition = true;
    if (context instanceof LandscapeActivity) {
      setText(((LandscapeActivity) context).cbGpsPosition, "Searching for GPS position...");
    }
    LocationHelper lh = new LocationHelper(context);
    lh.callback = new LocationHelperCallback() {
      
      @Override public void onLocation(Location result) {
        setLocation(result.getLatitude(), result.getLongitude());
      }
      @Override public void onConnectionFailed() {
        Log.w("landscape", "Could not connect to GPS");
        if (context instanceof LandscapeActivity) {
          setText(((LandscapeActivity) context).cbGpsPosition, "Could not connect to GPS");
        }
        s.lastGpsCheck = System.currentTimeMillis();
        calculateSunriseSunset();
        s.save();
      }
      @Override public void onConnected() {
      }
    };
  }

  
  /**
   * Syncs the cached gpsPosition flag with the settings; when GPS is switched off only the
   * activity's label and values are refreshed and the stored sun times are kept.
   */
  public void setGpsPosition() {
    Log.w("landscape", "setGpsPosition");
    gpsPosition = s.gpsPosition;
    if (gpsPosition) {
      checkLocation();
    } else {
      if (context instanceof LandscapeActivity) {
        ((LandscapeActivity) context).handler.post(new Runnable() {
          public void run() {
            setText((((LandscapeActivity) context).cbGpsPosition), context.getString(R.string.gpsPosition));
            ((LandscapeActivity) context).setValues();
          }});
      }
    }
  }
  
  /**
   * Asks the sunrise/sunset calculator for today's official sunrise and sunset at the stored
   * coordinates in the device's default time zone and stores both as milliseconds since midnight
   * via getTimeOfDay. It doesn't save; setLocation and the failure callback call s.save()
   * afterwards.
   */
  public void calculateSunriseSunset() {
    com.luckycatlabs.sunrisesunset.dto.Location location = new com.luckycatlabs.sunrisesunset.dto.Location(s.gpsPositionLatitude, s.gpsPositionLongitude);
    SunriseSunsetCalculator sc = new SunriseSunsetCalculator(location, TimeZone.getDefault().getID());
    Calendar sunrise = sc.getOfficialSunriseCalendarForDate(Calendar.getInstance());
    Calendar sunset = sc.getOfficialSunsetCalendarForDate(Calendar.getInstance());
    if (sunrise == null || sunset == null) return; // polar day or night: keep the times set
    s.sunRise = getTimeOfDay(sunrise);
    s.sunSet = getTimeOfDay(sunset);
    s.lastSunriseSunsetCalculation = System.currentTimeMillis();
    if (context instanceof LandscapeActivity) {
      ((LandscapeActivity) context).handler.post(new Runnable() {
        public void run() {
          ((LandscapeActivity) context).setValues();
        }
      });
    }
  }
	
  @Override
  public void registerSettings(OpenGLSettings settings) {
    super.registerSettings(settings);
    // The engine relies on s being a LandscapeSettings; the cast throws if another settings type
    // is registered.
    s = (LandscapeSettings) settings;
  }
  
  public void registerHelper(GLWallpaperHelper h) {
    this.h = (LandscapeHelper) h;
    super.registerHelper(h);
  }
  
	/**
	 * Runs once per engine: the initialized flag guards every resource below, so later calls on
	 * the same instance are no-ops.
	 */
	@Override
	public void init(GL10 gl) {
		if (!initialized) {
			super.init(gl);
			Log.d("landscape", "LandscapeEngine.init");
			
			// FBO support is detected from the extension string, and if generating the framebuffer
			// throws the flag is cleared, so createNightSky quietly skips the star texture on such
			// devices.
			String extensions = gl.glGetString(GL10.GL_EXTENSIONS);
      frameBufferOES = extensions.contains("GL_OES_framebuffer_object");
      if (frameBufferOES) {
        try {
          myFBO = IntBuffer.allocate(1); // Gen one framebuffer 
          ((GL11ExtensionPack) gl).glGenFramebuffersOES(1, myFBO);
        } catch (Exception e) {
          frameBufferOES = false;
        }
      }
			
			// landscape
			square = new Square(800, 1500);
      square.z = -400;

      // clouds
      cloudHigh1 = new Cloud();
      cloudHigh2 = new Cloud();
      cloudLow1 = new Cloud();
      cloudLow2 = new Cloud();

      // The second copy of each cloud layer starts one cloud length behind the first, so the pair
      // tiles seamlessly as both scroll.
      cloudHigh2.x = -399.999f;
      cloudLow2.y = -399.999f;
      
      // crows
      int[] crowSrc = new int[] {
          R.drawable.crow1,R.drawable.crow2,R.drawable.crow3,R.drawable.crow3,
          R.drawable.crow4,R.drawable.crow5,R.drawable.crow6,R.drawable.crow7,
          R.drawable.crow8,R.drawable.crow9,R.drawable.crow10,R.drawable.crow11,
          R.drawable.crow12,R.drawable.crow13,R.drawable.crow14,R.drawable.crow15,
          R.drawable.crow16,R.drawable.crow17,R.drawable.crow18,R.drawable.crow19,
          R.drawable.crow20
          };
      txCrows = new Texture[crowSrc.length];
			
      // One plane shared by all crows; each crow swaps in the texture of its current wing-beat
      // frame before drawing.
      Plane plane = new Plane(gl, null, birdSize, birdSize, 1, 1);
      drawables.add(Crow.class, plane);
      
			for (int i = 0; i < txCrows.length; i++) {
	      Bitmap image = loadBitmap(crowSrc[i], -2, Bitmap.Config.ARGB_4444);
	      txCrows[i] = new Texture(gl, image);
	      // Every frame uses the same texture coordinates generated from the shared plane, so all
	      // frames map onto it identically.
	      txCrows[i].setTextureCoordinates(plane.generateTextureCoordinates(true));
	      // The bitmap is recycled once the texture has been created from it, so it must not be
	      // used after this line.
	      image.recycle();
	    }

			// The sun, sunshine and moon planes are only built if missing, so an existing instance
			// keeps them across calls.
			if (sun == null) {
			  Bitmap sunTx = loadBitmap(R.drawable.sun, -2);
		    sun = new Plane(gl, sunTx, 100, 100, 1, 1);
		    sunTx.recycle();
			}

 
      if (sunShine == null) {
          Bitmap sunShineTx = loadBitmap(R.drawable.sunshine, -2);
          sunShine = new Plane(gl, sunShineTx, 400, 400, 1, 1);
          sunShineTx.recycle();
      }

      if (moon == null) {
        moon = new Plane(gl, h.getMoonImage(0), this);
      }
      
      Bitmap featherImg = loadBitmap(R.drawable.feather, -2, Bitmap.Config.ARGB_4444);
      Plane fPlane = new Plane(gl, featherImg, featherSize/2, featherSize, 1, 1);
      drawables.add(Feather.class, fPlane);
      featherImg.recycle();
      
      
      Bitmap starTx = loadBitmap(R.drawable.star, -2, Bitmap.Config.ARGB_4444);
      star = new Plane(gl, starTx, 0.1f, 0.1f, 1, 1);
      starTx.recycle();
      
      // Ten animated stars are created once; Star.tick re-initialises each at a new random place
      // and timing when its life runs out, so the count stays fixed.
      stars = new Star[10];
      for (int i = 0; i < stars.length; i++) {
        Star star = new Star(this);
        star.init();
        stars[i] = star;
      }
      
			gl.glClearColor(0f, 0f, 0f, 0.5f);
			gl.glShadeModel(GL10.GL_SMOOTH);
			gl.glClearDepthf(1.0f);
			// Depth testing stays off, so every draw method relies on being called in
			// back-to-front order.
			gl.glDisable(GL10.GL_DEPTH_TEST);
			gl.glEnable(GL10.GL_ALPHA_TEST);
			gl.glDepthFunc(GL10.GL_LEQUAL);
			gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			initialized = true;
		}
	}

  /**
   * Advances the clock and all colour state for the frame. A GPS recheck is started when the last
   * one is older than 12 hours. A timeOfDay setting of -1 means real time; any other value freezes
   * timer at that millisecond of the day.
   */
  @Override
	public void tick() {
    super.tick();
    if (s.gpsPosition &&
        System.currentTimeMillis() - s.lastGpsCheck > 12 * HOUR) {
      Log.w("landscape", "Checking GPS position...");
      checkLocation();
	  }
      millis = SystemClock.elapsedRealtime();

      if (s.timeOfDay == -1) {
	      clock = CLOCK_REAL_TIME;
	    } else {
	      clock = CLOCK_STATIC_TIME;
	      timer = s.timeOfDay;
	    }
	    switch (clock) {
	      case CLOCK_STATIC_TIME:
	        break;
	      case CLOCK_REAL_TIME:
	        // Real time is measured from lastMidnight; once a full day has passed, lastMidnight is
	        // recomputed so timer wraps back near zero.
	        timeSinceMidnight = System.currentTimeMillis() - lastMidnight;
	        if (timeSinceMidnight >= 86400000) {
	          setLastMidnight();
	          timeSinceMidnight = System.currentTimeMillis() - lastMidnight;
	        }
	        timer = (int) timeSinceMidnight;
	        break;
	      case CLOCK_TIME_LAPSE:
	        // Time lapse advances one minute per tick and wraps to midnight after a day.
	        timer += 60000;
	        if (timer > 86400000) {
	          timer = 0;
	        }
	        break;
	    }

      // Midday is placed halfway between sunrise and sunset, and midnight 12 hours later, wrapped
      // into the day. Example: sunrise 06:00 and sunset 20:00 give midday 13:00 and midnight
      // 01:00.
      adjustedMidDay = s.sunRise + ((s.sunSet - s.sunRise) / 2);
      adjustedMidNight = adjustedMidDay + 43200000;
      if (adjustedMidNight > 86400000) {
        adjustedMidNight -= 86400000;
      }
      adjustedTimePercent = getAdjustedTimePercent(timer);
			
      
			////////////////// Update sky colors
      skyFaderLow.setValue(sunLevel);
      skyFaderHigh.setValue(sunLevel);
      highCloudFaderBottom.setValue(sunLevel);
      highCloudFaderTop.setValue(sunLevel);
      lowCloudFader.setValue(sunLevel);
      sunShineFader.setValue(sunLevel);
      sunFader.setValue(sunLevel);
      
      // Vertices 0 and 3 take the high-sky colour and 1 and 2 the low-sky colour, producing a
      // vertical gradient on the sky quad.
      square.changeColor(0, skyFaderHigh.r(), skyFaderHigh.g(), skyFaderHigh.b(), skyFaderHigh.a());
			square.changeColor(3, skyFaderHigh.r(), skyFaderHigh.g(), skyFaderHigh.b(), skyFaderHigh.a());
			square.changeColor(1, skyFaderLow.r(), skyFaderLow.g(), skyFaderLow.b(), skyFaderLow.a());
			square.changeColor(2, skyFaderLow.r(), skyFaderLow.g(), skyFaderLow.b(), skyFaderLow.a());
			square.copyColorsToBuffer();
			
			// Each cloud copy that has scrolled more than 400 units is placed just behind its
			// partner, so the two copies leapfrog and the layer never runs out.
			if (cloudHigh1.x > 400){
        cloudHigh1.x = cloudHigh2.x-399.9999f;
      }
      if (cloudHigh2.x > 400){
        cloudHigh2.x = cloudHigh1.x-399.9999f;
      }
      
      if (cloudLow1.y > 300){
        cloudLow1.y = cloudLow2.y-400;
      }
      if (cloudLow2.y > 300){
        cloudLow2.y = cloudLow1.y-400;
      }

      // Drift per tick scales with cloudSpeed as a percentage and with tf; at cloudSpeed 100 and
      // tf 1 high clouds move 0.45 units and low clouds 0.88 units.
      cloudHigh1.x += (s.cloudSpeed/100f)*0.45f*tf;
      cloudHigh2.x += (s.cloudSpeed/100f)*0.45f*tf;
      cloudLow1.y += (s.cloudSpeed/100f)*0.88f*tf;
      cloudLow2.y += (s.cloudSpeed/100f)*0.88f*tf;

			// In silhouette mode the foreground stays black; otherwise it takes the sunshine
			// fader's colour mixed toward white by 0.6.
			fgColor = 0xFF000000;
			if (!s.silhouette) {
	      fgColor = Color.argb(255, Color.red(sunShineFader.color), Color.green(sunShineFader.color), Color.blue(sunShineFader.color));
	      fgColor = Util.colorTransition(fgColor, Color.WHITE, 0.6f);
	    }

			// Mixes the foreground colour toward a darker version of itself, where nightLight sets
			// how dark, by a factor Util.rangePercent derives from sunLevel between 0.35 and 0.25.
			fgColor = Util.colorTransition(fgColor, Util.colorTransition(Color.BLACK, fgColor, s.nightLight/100f), Util.rangePercent(sunLevel, 0.35f, 0.25f));
  }

  @Override
  public void draw(GL10 gl) {
    super.draw(gl);
    // Layer order matters because depth testing is off: sky first, then sun, clouds and finally
    // the sprites in front.
    if (enableLandscapeDraw) {
      drawInit(gl);
      drawSky(gl);
      drawSun(gl);
      drawClouds(gl);
      drawSprites(gl);
    }
  }

  /**
   * Reacts to settings by comparing each one with its cached copy and rebuilding only the affected
   * part; sun time or horizon changes only invalidate the ellipse, which drawSun rebuilds lazily.
   */
  public void checkChangedSettings(GL10 gl) {
    super.checkChangedSettings(gl);
    if (this.gpsPosition != s.gpsPosition) {
      setGpsPosition();
    }
    
    if (s.moonSize != moonSize) {
      setMoonSize();
    }
    
    if (starCount != s.starCount || nightSkyColor != s.nightSkyColor) {
      createNightSky(gl);
    }
    
    if (birdCount != s.birdCount) {
      setBirdCount();
    }
    
    if (sunSet != s.sunSet || sunRise != s.sunRise ||
        prevHorizonLevel != horizonLevel + horizonLevelAdjustment) {
      sunEllipsePositionSet = false;
    }
  }
  
  /**
   * Renders the static star field once into a 1024x1024 texture through the framebuffer object, so
   * drawSky can show many stars as a single quad. The cached starCount and nightSkyColor are
   * updated first, so an unsupported device isn't retried every frame.
   */
  public void createNightSky(GL10 gl) {
    Log.d("landscape", "createNightSky");
    starCount = s.starCount;
		nightSkyColor = s.nightSkyColor;
		
    if (!frameBufferOES) {
      return;
    }
    
    if (nightSky != null) {
      // The previous texture is deleted before a new one is created; with a star count of zero
      // nothing is rebuilt and drawSky skips the quad because it also checks starCount.
      clearTexture(gl, nightSky.texture);
    }
    
		if (s.starCount <= 0) {
		  return;
		}
		
    gl.glPushMatrix();
			
    Bitmap nightSkyTx = Bitmap.createBitmap(1024, 1024, Bitmap.Config.RGB_565);
    
    nightSky = new Plane(gl, nightSkyTx, 500, 500, 1, 1);
			
    nightSkyTx.recycle();
    
    GL11ExtensionPack gl11ep = (GL11ExtensionPack) gl;
    gl11ep.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, myFBO.get(0));
    gl11ep.glFramebufferTexture2DOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, GL11ExtensionPack.GL_COLOR_ATTACHMENT0_OES, GL10.GL_TEXTURE_2D, nightSky.texture.textureId, 0);
    
    // Offscreen rendering needs its own square viewport and 45-degree projection, saved on the
    // stack and restored after the loop.
    gl.glMatrixMode(GL10.GL_PROJECTION); 
    gl.glPushMatrix();
    gl.glLoadIdentity();
    gl.glViewport(0, 0, 1024, 1024);
    GLU.gluPerspective(gl, 45.0f, 1f, 1, farZ);
    gl.glMatrixMode(GL10.GL_MODELVIEW);

    gl.glLoadIdentity();

    // Background colour mixes between two fixed colours by nightSkyColor read as a percentage.
    int color = Util.colorTransition(0xFF000000, 0xFF2200AA, nightSkyColor/100f);
    gl.glClearColor(Color.red(color)/255f, Color.green(color)/255f, Color.blue(color)/255f, 1f);
    gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

    gl.glEnable(GL10.GL_ALPHA_TEST);
    gl.glEnable(GL10.GL_BLEND);
    gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

    gl.glLoadIdentity();
    for (int i = 0; i < s.starCount; i++) {
      // Each star sits at a random depth between -30 and -85, and x and y are spread across the
      // visible width at that depth, since |z| * 0.415 is half the visible height there under this
      // 45-degree projection.
      float z = rand.nextFloat()*-55 - 30;
      float x = rand.nextFloat() - 0.5f;
      float y = rand.nextFloat() - 0.5f;
      gl.glLoadIdentity();
      gl.glTranslatef(x*Math.abs(z)*2*0.415f, y*Math.abs(z)*2*0.415f, z);
      
      float r = 0.8f + rand.nextFloat()*0.2f;
      float g = 0.8f + rand.nextFloat()*0.2f;
      float b = 0.8f + rand.nextFloat()*0.2f;
      float a = 0.5f + rand.nextFloat()*0.5f;

      // The shared star plane is recoloured and resized before every draw, since the animated Star
      // sprites change it too.
      star.red = r;
      star.green = g;
      star.blue = b;
      star.alpha = a;
      star.resetSize();
      star.draw(gl);
		}

    gl.glMatrixMode(GL10.GL_PROJECTION); 
    gl.glPopMatrix();
    gl.glViewport(0, 0, width, height);
    gl.glMatrixMode(GL10.GL_MODELVIEW);

    // Rebinding framebuffer 0 sends later drawing back to the screen; the viewport is restored to
    // the surface size just before.
    gl11ep.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, 0);
    gl.glClearColor(0f, 0f, 0f, 0f);
    gl.glPopMatrix();
  }

	public void drawInit(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glEnable(GL10.GL_DITHER);
	}
	 
	/**
	 * Draws the pre-rendered star texture at the sky quad's depth, sized to cover the view: with
	 * square.z -400, z is 480 and the side is 480 * 0.415 * 2 = 398.4, times aspect in landscape.
	 * Blending stays off for it, then premultiplied-alpha blending is enabled for the moon, the
	 * animated stars and the gradient quad drawn over them.
	 */
	public void drawSky(GL10 gl) {
		if (s.starCount > 0 && nightSky != null) {
			gl.glDisable(GL10.GL_BLEND);
			float z = square.z*-1.2f;
			if (width > height) {
	  		nightSky.setSize(z*aspect*0.415f*2, z*aspect*0.415f*2);
			} else { 
	  		nightSky.setSize(z*0.415f*2, z*0.415f*2);
	  	}
  		nightSky.setColor(1, 1, 1, 1);
			gl.glPushMatrix();
			gl.glTranslatef(0,0,square.z);
			nightSky.draw(gl);
			gl.glPopMatrix();
		}
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		drawMoon(gl);

		for (Star star : stars) {
		  star.tick();
		  star.draw(gl);
		}
		
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glTranslatef(square.x, square.y, square.z);
		square.draw(gl);
		gl.glPopMatrix();
	}

	public void drawMoon(GL10 gl) {
		if (s.moonSize > 0){
		
			gl.glPushMatrix();
			// Moon settings are offsets from -100, and z -370 keeps it just in front of the sky
			// quad so the blended gradient drawn afterward lies over it.
			gl.glTranslatef(s.moonHorizontal-100, s.moonVertical-100, -370);
			moon.setColor(1f, 0.95f, 0.8f, 1);
			moon.draw(gl);
			
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			gl.glPopMatrix();
		
		}
	}
  
  /**
   * Maps a millisecond of the day onto a fraction where adjustedMidDay is 0.5, at a full day per
   * 1.0. Example with midday 13:00: 07:00 gives 0.5 - 6/24 = 0.25 and 19:00 gives 0.75. Times
   * before adjustedMidNight can come out slightly below 0.
   */
  public float getAdjustedTimePercent(int timeOfDay) {
    float timePercent = 0;
    if (timeOfDay == adjustedMidNight) {
      timePercent = 0;
    } else if (timeOfDay == adjustedMidDay) {
      timePercent = 0.5f;
    } else if (timeOfDay < adjustedMidDay) {
      int adjustedTime = adjustedMidDay - timeOfDay;
      timePercent = 0.5f - (adjustedTime / (float) (HOUR*24l));
    } else if (timer > adjustedMidDay) {
      int adjustedTime = timeOfDay - adjustedMidDay;
      timePercent = 0.5f + (adjustedTime / (float) (HOUR*24l));
    }
    return timePercent;
  }
  
  public void drawSun_OLD(GL10 gl) {
  }
  
  /**
   * Places the sun on an ellipse around sunEllipseCenter: angle 270 - percent * 360 puts 0.5 at 90
   * degrees, the top, and 0.25 at 180 degrees, the left end at the ellipse centre's height.
   */
  public void drawSun(GL10 gl) {
    if (!sunEllipsePositionSet) {
      calculateSunEllipse();
    }
    
    float y = getY(horizonLevel + horizonLevelAdjustment, square.z, 0);
    double angle = 270-(adjustedTimePercent*360);
    float x = getSunX(angle);
    float sunY = sunEllipseCenter + getSunY(angle);
    float sunSize = square.width * 0.37f;

    // Height of the sun between the horizon y and sunMidDayMaxY: 0 on the horizon, 1 at the peak
    // limit, negative below; tick feeds it to the colour faders.
    sunLevel = (sunY-y)/(sunMidDayMaxY-y);
    
    if (s.sun) {
  		sun.setSize(sunSize, sunSize);
  		sun.setColor(sunFader.color);
      
      sunShine.setSize(square.width*1.1f, square.width*1.1f);

      gl.glPushMatrix();
      gl.glTranslatef(x, sunY, square.z);
      sunShine.setColor(sunShineFader.color);
      sunShine.draw(gl);
      // Halo and sun share one transform; the sun is drawn twice, first at half alpha turning
      // forward, then with a pulsing size. The second rotation stacks on the first, so the inner
      // layer turns at the difference of the two rates.
      gl.glRotatef((float) (SystemClock.uptimeMillis()*0.035*(s.sunSpinSpeed/100f)%360.0), 0, 0, 1);
      sun.alpha = .5f;
      sun.draw(gl);
      

      sun.setSize(sunSize*0.8f+((float) Math.sin(SystemClock.uptimeMillis()*0.0006)*(sunSize*0.2f)), sunSize*0.8f+((float) Math.sin(SystemClock.uptimeMillis()*0.0005f)*(sunSize*0.2f)));
      gl.glRotatef(360.0f-(float) (SystemClock.uptimeMillis()*0.018*(s.sunSpinSpeed/100f)%360.0), 0, 0, 1);

      sun.draw(gl);
      
  		gl.glPopMatrix();
      
    }
  }
  
  /**
   * Fits the sun's ellipse to the current horizon and sunrise time. Width is a fixed share of the
   * visible width at the sky's depth, and height grows with the sunrise percent. Example: z -400,
   * horizon 0.3, sunrise percent 0.25 gives 0.7 * 200 + 0.7 * 400 * 0.25 = 210.
   */
  public void calculateSunEllipse() {
    prevHorizonLevel = horizonLevel + horizonLevelAdjustment;
    float noonY = getY(horizonLevel, square.z, 0);
    float sunRiseTimePercent = getAdjustedTimePercent(s.sunRise);
    double sunRiseAngle = 270 - (sunRiseTimePercent * 360);
    sunMidDayMaxY = getY(sunMidDayMaxYPercent, square.z, 0);
    // Target peak height lies between noonY and sunMidDayMaxY, weighted by a factor
    // Util.rangePercent derives from the sunrise percent between 0.5 and 0.3.
    sunMidDayY = noonY + ((sunMidDayMaxY - noonY) * Util.rangePercent(sunRiseTimePercent, 0.5f, 0.3f));
    sunRise = s.sunRise;
    sunSet = s.sunSet;
    sunEllipseWidth = (-square.z*0.415f*0.45f*aspect)*2;
    sunEllipseHeight = (1f-(horizonLevel+horizonLevelAdjustment))*-square.z*0.5f;
    sunEllipseHeight += (1f-(horizonLevel+horizonLevelAdjustment))*-square.z*sunRiseTimePercent;
    // For early sunrises the centre and height are refined alternately until the sunrise point
    // lands within 0.5 units of noonY, capped at 1000 passes; later sunrises only recentre.
    if (sunRiseTimePercent < 0.4f) {
      int infinityPreventCount = 0;
      do {
        infinityPreventCount++;
        adjustSunEllipseCenter();
        adjustSunEllipseHeight();
      } while (infinityPreventCount < 1000 && Math.abs(sunEllipseCenter + getSunY(sunRiseAngle) - noonY) > 0.5f);
    } else {
      adjustSunEllipseCenter();
    }
    
    sunEllipsePositionSet = true;
  }

  /**
   * Moves the ellipse vertically so the sun sits exactly on the horizon line, adjustment included,
   * at the sunrise angle.
   */
  public void adjustSunEllipseCenter() {
    sunEllipseCenter = 0;
    // Correct ellipse center position
    float noonY = getY(horizonLevel+horizonLevelAdjustment, square.z, 0);
    float sunRiseTimePercent = getAdjustedTimePercent(s.sunRise);
    double sunRiseAngle = 270 - (sunRiseTimePercent * 360);
    sunEllipseCenter = noonY - getSunY(sunRiseAngle);
  }

  /**
   * Grows or shrinks the ellipse height in 0.1 steps until its top (angle 90) is within 0.5 of
   * sunMidDayY; the cap of 1000 steps limits one call to a change of 100 units.
   */
  public void adjustSunEllipseHeight() {
    float direction = (sunEllipseCenter + getSunY(90) < sunMidDayY ? 0.1f : -0.1f);
    int infinityPreventCount = 0;
    while (infinityPreventCount < 1000 && Math.abs(sunEllipseCenter + getSunY(90) - sunMidDayY) > 0.5f) {
      infinityPreventCount++;
      sunEllipseHeight += direction;
    }
  }
  
  public float getSunY(double angle) {
    return (float) (sunEllipseHeight * Math.sin(Math.toRadians(angle)));
  }

  
  public float getSunX(double angle) {
    return (float) (sunEllipseWidth * Math.cos(Math.toRadians(angle)));
  }
  
  /**
   * Draws each cloud layer as two scrolling copies of one plane and rebuilds the textures when the
   * cloud model changes. A disabled layer has its textures deleted and planes dropped, so
   * re-enabling it reloads them.
   */
  public void drawClouds(GL10 gl) {
    boolean update = false;
    if (s.highClouds) {
      if (cloudModels != s.cloudModels || highClouds1 == null) {
        clearTextureIfPresent(gl, highClouds1);
        clearTextureIfPresent(gl, highClouds2);
        update = true;
        highClouds1 = new Plane(gl, h.getCloudImages(s.cloudModels)[0], this);
        highClouds2 = new Plane(gl, h.getCloudImages(s.cloudModels)[1], this);
      }
      
      gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
      gl.glPushMatrix();
       
      // Both high-cloud copies share the same tilt of 65 degrees about x; only the scroll offset
      // from tick differs, so they line up as one continuous layer.
      gl.glTranslatef(-0, 25, -30);
      gl.glRotatef(65, 1, 0, 0);
      gl.glTranslatef(cloudHigh1.x, -50, 0);

      highClouds1.setColor(highCloudFaderTop.r(), highCloudFaderTop.g(), highCloudFaderTop.b(), highCloudFaderTop.a());
      highClouds1.draw(gl);
      highClouds2.setColor(highCloudFaderBottom.r(), highCloudFaderBottom.g(), highCloudFaderBottom.b(), highCloudFaderBottom.a());
      highClouds2.draw(gl);
      
      gl.glPopMatrix();
      gl.glPushMatrix();
      
      gl.glTranslatef(-0, 25, -30);
      gl.glRotatef(65, 1f, 0, 0);
      gl.glTranslatef(cloudHigh2.x, -50, 0);
      
      highClouds1.draw(gl);
      highClouds2.draw(gl);
      
      gl.glPopMatrix();
    } else {
      clearTextureIfPresent(gl, highClouds1);
      clearTextureIfPresent(gl, highClouds2);
      highClouds1 = null;
      highClouds2 = null;
    }
    
    if (s.lowClouds) {
      if (cloudModels != s.cloudModels || lowClouds == null) {
        clearTextureIfPresent(gl, lowClouds);
        update = true;
        lowClouds = new Plane(gl, h.getCloudImages(s.cloudModels)[2], this);
      }
      
      gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
      gl.glPushMatrix();
       
      gl.glTranslatef(0, 7, -30);
      gl.glRotatef(68, 1f, 0, 0);
      gl.glRotatef(-20, 0f, 0, 1);
      gl.glTranslatef(0, cloudLow1.y, 0); 
      lowClouds.setColor(lowCloudFader.r(), lowCloudFader.g(), lowCloudFader.b(), lowCloudFader.a());
      lowClouds.draw(gl);
      
      gl.glPopMatrix();
      gl.glPushMatrix();
      
      gl.glTranslatef(0, 7, -30);
      gl.glRotatef(68, 1f, 0, 0);
      gl.glRotatef(-20, 0f, 0, 1);
      gl.glTranslatef(0, cloudLow2.y, 0);
      lowClouds.draw(gl);
      
      gl.glPopMatrix();
    } else {
      clearTextureIfPresent(gl, lowClouds);
      lowClouds = null;
    }
    
    // The cached model number is only updated after a rebuild, so a layer turned on later still
    // sees a mismatch or null plane and loads its texture.
    if (update) {
      cloudModels = s.cloudModels;
    }
  }
  
  /**
   * Draws a sprite repeated side by side so it covers the visible width. The base x is first
   * stepped by whole widths toward realOffsetX until the tile is visible, then copies are drawn
   * left and right until one falls outside the view. Children with z <= 0 go behind the plane, the
   * others in front.
   */
  public void fillDraw(GL10 gl, Sprite sprite) {
    while (!isVisible(sprite.x, sprite.y, sprite.z, sprite.plane.width, sprite.plane.height)) {
      if (sprite.x < realOffsetX) {
        sprite.x += sprite.plane.width;
      } else {
        sprite.x -= sprite.plane.width;
      }
    }
    
    gl.glPushMatrix();
    gl.glTranslatef(sprite.x-realOffsetX, sprite.y,  sprite.z);
    if (sprite.sprites != null) {
      for (Sprite child : sprite.sprites) {
        if (child.z <= 0) {
          child.draw(gl);
        }
      }
    }
    sprite.plane.draw(gl);
    if (sprite.sprites != null) {
      for (Sprite child : sprite.sprites) {
        if (child.z > 0) {
          child.draw(gl);
        }
      }
    }
    gl.glPopMatrix();

    for (int dir = 0; dir < 2; dir++) {
      int direction = dir == 1 ? 1 : -1;
      for (int i = 1; isVisible(sprite.x + sprite.plane.width * i * direction, sprite.y, sprite.z, sprite.plane.width, sprite.plane.height); i++) {
        gl.glPushMatrix();
        gl.glTranslatef(sprite.x-realOffsetX + sprite.plane.width * i * direction, sprite.y,  sprite.z);
        if (sprite.sprites != null) {
          for (Sprite child : sprite.sprites) {
            if (child.z <= 0) {
              child.draw(gl);
            }
          }
        }
        sprite.plane.draw(gl);
        if (sprite.sprites != null) {
          for (Sprite child : sprite.sprites) {
            if (child.z > 0) {
              child.draw(gl);
            }
          }
        }
        gl.glPopMatrix();
      }
    }
  }
  
  /**
   * Lays a tiled strip from depth z1 at height y1 back toward depth z2 at height y2. Each tile's
   * height is the distance between the two points, its width keeps the plane's original aspect,
   * and it is tilted by the angle between them.
   */
  public void fillDrawPerspective(GL10 gl, Sprite sprite, float z1, float y1, float z2, float y2) {
    float aspect = sprite.plane.origWidth / sprite.plane.origHeight;
    float width = Math.abs(z1);
    float hyp = Math.abs(z2);
    float depth = Util.dist(z1,y1,z2,y2);
    sprite.plane.setSize(depth*aspect, depth);

    while (!isVisible(sprite.x, y1, -Math.abs(z1), sprite.plane.width, sprite.plane.height)) {
      if (sprite.x < realOffsetX) {
        sprite.x += sprite.plane.width;
      } else {
        sprite.x -= sprite.plane.width;
      }
    }

    double eyeAngle = Math.atan2(y1 - y2, -z1 - (-(z2))) * 180/Math.PI;
    for (int dir = 0; dir < 2; dir++) {
      int direction = dir == 1 ? 1 : -1;
      for (int i = 0; isVisible(sprite.x + sprite.plane.width * i * direction, y1, -Math.abs(z1), sprite.plane.width, sprite.plane.height); i++) {
        gl.glPushMatrix();
        gl.glTranslatef(sprite.x-realOffsetX + sprite.plane.width * i * direction, y1,  -Math.abs(z1));
  
        gl.glRotatef(90-(float)eyeAngle, 1, 0, 0);
        gl.glTranslatef(0, -sprite.plane.height * 0.5f, 0);
  
        sprite.plane.draw(gl);
        gl.glPopMatrix();
      }
    }
  }

  
  /**
   * A size change always invalidates the sun ellipse, since its width depends on aspect; an
   * orientation change also rebuilds the sky quad at 400 * aspect by 400.
   */
  public void setSize(GL10 gl, int width, int height) {
    super.setSize(gl, width, height);
    sunEllipsePositionSet = false;
    if (orientationChanged) {
      square = new Square(400 * aspect, 400);
      square.z = -400;
    }
  }

  public void settingsChanged() {
    Log.d("landscape", "settingsChanged");
    super.settingsChanged();
    
    // Stored bird hunt stats are taken only when they record more shots than memory, so reloading
    // settings never rolls the counters back.
    if (s.birdHuntMode) {
      if (s.birdHuntShots > birdHuntShots) {
        birdHuntShots = s.birdHuntShots;
        birdHuntHits = s.birdHuntHits;
        birdHuntKills = s.birdHuntKills;
        birdHuntDirectKills = s.birdHuntDirectKills;
      }
    }
  }
  
  /**
   * Writes counters back only when memory has more shots than storage, the same ordering rule
   * settingsChanged applies in reverse.
   */
  public void saveBirdHuntStats() {
    if (initialized && s.birdHuntMode) {
      Log.d("landscape", "saving birdhunt stats: " + (this.millis-lastBirdHuntSave));
      lastBirdHuntSave = this.millis;
      if (birdHuntShots > s.birdHuntShots) {
        Log.d("landscape", "shots: " + birdHuntShots);
        s.birdHuntShots = birdHuntShots;
        s.birdHuntHits = birdHuntHits;
        s.birdHuntKills = birdHuntKills;
        s.birdHuntDirectKills = birdHuntDirectKills;
        s.save();
      }
    }
  }
  
  /**
   * Converts a calendar's wall-clock time to milliseconds since midnight. Example: 06:30:15.250
   * gives 21600000 + 1800000 + 15000 + 250 = 23415250.
   */
  public int getTimeOfDay(Calendar c) {
    int hoursToMillis = c.get(Calendar.HOUR_OF_DAY) * HOUR;
    int minutesToMillis = c.get(Calendar.MINUTE) * 60 * 1000;
    int secondsToMillis = c.get(Calendar.SECOND) * 1000;
    int millis = c.get(Calendar.MILLISECOND);
    return hoursToMillis + minutesToMillis + secondsToMillis + millis;
  }

  public void setLastMidnight() {
    Calendar now = Calendar.getInstance();
    Log.d("landscape", " H: " + now.get(Calendar.HOUR_OF_DAY));
    Log.d("landscape", " M: " + now.get(Calendar.MINUTE));
    Log.d("landscape", " S: " + now.get(Calendar.SECOND));
    Log.d("landscape", "MS: " + now.get(Calendar.MILLISECOND));
    timeSinceMidnight = now.get(Calendar.HOUR_OF_DAY) * HOUR;
    timeSinceMidnight += now.get(Calendar.MINUTE) * 60 * 1000;
    timeSinceMidnight += now.get(Calendar.SECOND) * 1000;
    timeSinceMidnight += now.get(Calendar.MILLISECOND);
    // Subtracting the time elapsed today from the current epoch time gives the epoch time of local
    // midnight, which tick uses as the day's origin.
    lastMidnight = System.currentTimeMillis() - timeSinceMidnight;
  }
  
  //////////////// Settings ///////////////////////
  
  public void setMoonSize() {
    if (moon != null) {
      // Planes are 20 units larger than the setting, so a moon size of 1 still draws a 21-unit
      // moon; size 0 hides the moon in drawMoon.
      moon.setSize(s.moonSize + 20, s.moonSize + 20);
      moonSize = s.moonSize;
    }
  }
  
  /**
   * Replaces all crows with a fresh set of s.birdCount; it waits for init to load the crow
   * textures, since Crow.init picks a random frame from txCrows.
   */
  public void setBirdCount() {
    if (txCrows == null || birdCount == s.birdCount) {
      return;
    }
    
    Log.d("landscape", "birds: " + s.birdCount);
    birdCount = s.birdCount;
    removeSprites(Crow.class);
      // The sprite list is changed under the engine lock, the same lock shoot and getFreeFeather
      // hold while they iterate it.
      synchronized (this) {
    for (int i = 0; i < s.birdCount; i++) {
      Crow bird = new Crow(this);
      bird.init();
      sprites.add(bird);
    }
      }
  }

  public void clearTexture(GL10 gl, Texture t) {
    clearTexture(gl, t.textureId);
  }
  
  public void swipe(float x, float y) {
    super.swipe(x, 0);
  }
  
  public void clearTexture(GL10 gl, int textureId) {
    // glDeleteTextures needs a direct buffer in native byte order holding the texture name.
    IntBuffer textureIds = ByteBuffer.allocateDirect(4).order(ByteOrder.nativeOrder()).asIntBuffer();
    textureIds.put(0, textureId);
    gl.glDeleteTextures(1, textureIds);
    textureIds.clear();
  }
  
  /**
   * Ignores the vertical offset.
   */
  @Override
  public void setOffset(float offsetX, float offsetY) {
    super.setOffset(offsetX, 0);
  }
  
  public void touch(float x, float y) {
    super.touch(x, y);
    if (s.birdHuntMode) {
      shoot(x, y);
    }
  }
  
  /**
   * Finds the crow whose screen position, in 0..1 screen units, is nearest the touch; only taps
   * within 0.2 of it count, and hitCrow then decides hit or miss.
   */
  public void shoot(float x, float y) {
    Crow shotBird = null;
    synchronized (this) {
    for (Sprite sprite : sprites) {
      if (sprite instanceof Crow) {
        if (shotBird == null) shotBird = (Crow) sprite;
        if (Util.dist(x, y, screenX(shotBird), screenY(shotBird)) > Util.dist(x, y, screenX(sprite), screenY(sprite))) {
          shotBird = (Crow) sprite;
        }
      }
    }
    }
    if (shotBird != null) {
      float dist = Util.dist(x, y, screenX(shotBird), screenY(shotBird));
      if (dist < 0.2f) {
        hitCrow(shotBird, dist);
      }
    }
  }
  
  /**
   * View changes must run on the UI thread, so the text is posted to the activity's handler; with
   * any other context nothing is shown.
   */
  public void setText(final TextView tv, final String text) {
    if (context instanceof GLWallpaperActivity) {
      ((GLWallpaperActivity) context).handler.post(new Runnable() {
        public void run() {
          tv.setText(text);
        }
      });
    }
  }
  
  /**
   * Every counted tap is a shot, but only a distance under 0.15 hits. Damage is (1.3 - 9 * dist) *
   * 20: a dead-centre tap deals 26 and kills a full-life crow outright as a direct kill, while
   * dist 0.1 deals 8 and releases int(8 * 0.33) = 2 feathers. A kill releases at least 10
   * feathers, hides the crow for 300 ticks and moves it far right.
   */
  public void hitCrow(Crow c, float dist) {
    birdHuntShots++;
    if (dist < 0.15) {
      birdHuntHits++;
      float life = c.life;
      float hitPercentModifier = (1f-dist*9)+0.3f;
      float hit = hitPercentModifier * Crow.maxLife;
      int maxFeathers = Math.max(Math.min((int) hit, (int)c.life), 1);
      if (maxFeathers < c.life) {
        maxFeathers = (int) (maxFeathers * 0.33f);
      }
      c.life -= hit;
      if (c.life <= 0) {
        maxFeathers = Math.max(maxFeathers, 10);
      }
      Log.d("landscape", "hit: " + hit + ", c.life: " + c.life + ", feathers: " + maxFeathers);
      for (int i = 0; i < maxFeathers; i++) {
        Feather feather = getFreeFeather();
        feather.active = true;
        feather.init(c.z, c.x, c.y);
      }
      if (c.life <= 0) {
        if (life == Crow.maxLife) {
          birdHuntDirectKills++;
        }
        birdHuntKills++;
        c.deadTimer = 60 * 5;
        c.x = realOffsetX + 1000;
      }
    }
  }
  
  /**
   * Below the cap an inactive feather is reused or a new one added; at the cap the feather with
   * the lowest life is taken over, even if still flying.
   */
  public Feather getFreeFeather() {
    if (featherCount < maxFeathers) {
      synchronized (this) {
      for (Sprite sprite : sprites) {
        if (sprite instanceof Feather && !sprite.active) {
          return (Feather) sprite;
        }
      }
      }
      Feather f = new Feather(this);
      synchronized (this) {
      sprites.add(f);
      }
      return f;
    } else {
      synchronized (this) {
      Feather result = null;
      for (Sprite sprite : sprites) {
        if (sprite instanceof Feather) {
          Feather f = (Feather) sprite;
          if (result == null) result = f;
          if (f.life < result.life) {
            result = f;
          }
        }
      }
      return result;
      }
    }
  }


  /**
   * Animated star drawn with the engine's shared star plane. Each cycle waits a random delay,
   * lives for a random time, fades in over its first 20 percent and out over its last, then
   * re-initialises at a new random spot.
   */
  public class Star extends Sprite{

    public float wait;
    public float xDir;
    public float yDir;
    public float zDir;
    public int color;
    public float life;
    public boolean shooting;
    public float startLife;

    public Star(OpenGLEngine engine) {
      registerEngine(engine);
    }

    
    public void init() {
      active = true;
      if (s.shootingStars) {
        // nextInt(100) > 80 accepts 81 to 99, so about 19 percent of stars become shooting stars
        // while they are enabled.
        shooting = rand.nextInt(100) > 80;
      } else {
        shooting = false;
      }
      // The streak direction is rotated between -90 and -135 degrees, and on a coin flip a further
      // 135 degrees, giving two families of slopes.
      zRot = (rand.nextFloat()*-45f);
      zRot -= 90;
      if (rand.nextBoolean()) zRot -= 135;
      wait = rand.nextFloat()*500 ;
      life = rand.nextFloat()*50 + 25;
      if (shooting) {
        xDir = 0.1f + rand.nextFloat()*0.2f;
        yDir = rand.nextFloat()*0.2f*-1;
        zDir = rand.nextFloat()*0.4f;
        if (rand.nextBoolean()) xDir *= -1;
        life *= 1.5f;
      }
      startLife = life;
      z = rand.nextFloat()*-55 - 30;
      // Placement spans the visible area at the star's depth: |z| * 0.415 is half the visible
      // height there and aspect widens it to the width.
      x = (rand.nextFloat() - 0.5f)*-z*0.415f*2*aspect;
      y = (rand.nextFloat() - 0.5f)*-z*0.415f*2;
      color = Color.argb(rand.nextInt(55) + 200, rand.nextInt(55) + 200, rand.nextInt(55) + 200, rand.nextInt(55) + 200);
    }

    @Override
    public void tick() {
      if (!active) return;
      if (wait > 0) {
        wait -= tf;
        return;
      }
      life -= tf;
      if (life <= 0) init(); 
    }
    @Override
    public void draw(GL10 gl) {
      if (wait <= 0) {
        // Stars of a disabled kind keep ticking but aren't drawn, so re-enabling the setting shows
        // them again mid-cycle.
        if ((shooting && !s.shootingStars) || (!shooting && !s.twinklingStars))
          return;
        gl.glPushMatrix();
        gl.glTranslatef(x, y, z);
        float alpha = 1.0f;
        
        if (shooting) {
          
          // Shooting stars stretch the plane to a thin streak and slide it up to 15 units along
          // the rotated axis as life runs out.
          star.setSize(star.origWidth*0.6f, star.origHeight*25);
          gl.glRotatef(zRot, 0, 0, 1);
          gl.glTranslatef(0, (1-life/startLife)*15, 0);
        } else {
          star.resetSize();
        }
        if (life < startLife*0.2f) {
          alpha = Util.rangePercent(life, 0, startLife*0.2f);
        } else if (life > startLife*0.8f) {
          alpha = Util.invertedRangePercent(life, startLife*0.8f, startLife);
        }

        star.setColor(color);
        star.alpha *= alpha;
        star.draw(gl);
        gl.glPopMatrix();
      }
    }
    
  }
  
  /**
   * Feather released by a hit crow: it drifts from the crow's position with a random velocity,
   * eases toward a new direction, sways, fades with life and is deactivated near the camera or
   * when it leaves the view.
   */
  public class Feather extends Sprite{
    
    public float xNewDir;
    public float xDir;
    public float yNewDir;
    public float yDir;
    public float zNewDir;
    public float zDir;
    
    public static final int maxLife = 200;
    public float life;
    public float rotate;
    public double sway;
    public int swayOffset;
    public double swaySpeed;

    public Feather(OpenGLEngine engine) {
      registerEngine(engine);
      foreground = true;
    }
    
    public void tick() {
      if (!active) return;
      super.tick();
      sway = Math.sin(millis * swaySpeed*0.01);
      // When life crosses 50 there is a 1 in 14 chance the feather heads toward the viewer
      // instead, with life reset to 2000.
      if (life > 50 && life-tf < 50 && rand.nextInt(14) == 10) {
        changeDir();
      }
      life -= tf;
      if (life <= 0) { 
        active = false;
        featherCount--;
      } 
      // Each component moves 1/20 of the way toward its target every tick, so direction changes
      // ease in rather than snapping.
      xDir = xDir + (xNewDir-xDir)/20f;
      yDir = yDir + (yNewDir-yDir)/20f;
      zDir = zDir + (zNewDir-zDir)/20f;
      x += xDir*tf;
      y += yDir*tf;
      z += zDir*tf;
      
      if (z > -2 || !isVisible(this)) {
        active = false;
        featherCount--;
      }
    }

    /**
     * Picks a target x on the same side of the screen as the feather, at depth -1, and sets an x
     * speed of 0.02 toward it normalised in the x-z plane, plus a fixed drift forward and
     * downward.
     */
    public void changeDir() {
      life = 2000;
      float targetX;
      if (x < realOffsetX) {
        targetX = realOffsetX+engine.getX(rand.nextFloat()*0.5f, -1, 0);
      } else {
        targetX = realOffsetX+engine.getX(0.5f+rand.nextFloat()*0.5f, -1, 0);
      }
      
      float dist = Util.dist(x, z, targetX, -1);
      xNewDir = ((targetX-x)/dist) * 0.02f;
      zNewDir = 0.025f;
      yNewDir = -0.0043f;
    }

    public void init(float z, float x, float y) {
      generateRandomPlane();
      featherCount++;
      this.life = rand.nextInt(50)+180;
      rotate = rand.nextFloat()*360;
      this.z = z;
      this.x = x;
      this.y = y;
      
      float max = 0.022f;
      float minLength = 0.011f;
      // Rejection sampling keeps the starting speed between 0.011 and 0.022 so no feather stands
      // still or flies off too fast.
      do {
        xDir = rand.nextFloat()*0.05f - 0.025f; 
        yDir = rand.nextFloat()*0.05f - 0.025f; 
        zDir = rand.nextFloat()*0.05f - 0.025f; 
      } while (Util.dist(0, 0, 0, xDir, yDir, zDir) > max
          || Util.dist(0, 0, 0, xDir, yDir, zDir) < minLength);
      
      xNewDir = 0;
      yNewDir = -0.005f;
      zNewDir = 0.007f;
      swayOffset = rand.nextInt(1000000);
      swaySpeed = 0.1d + (rand.nextDouble() * 0.1d);
      
    }
    
    @Override
    public void draw(GL10 gl) {
      if (plane != null && active) {
        float swayCurve = (float) ((millis + swayOffset) * swaySpeed);
        gl.glPushMatrix();
        gl.glTranslatef(x-realOffsetX, y, z+0.05f);
        gl.glRotatef(swayCurve % 360, 1, 0, 0);
        gl.glTranslatef(0, 0, -0.05f);
        gl.glRotatef(swayCurve % 360, 0, 1, 0);
        gl.glRotatef(rotate, 0, 0, 1);
        plane.setColor(fgColor);
        // Alpha fades through Util.invertedRangePercent as life runs from 50 to 0 and again as the
        // feather nears the camera between depths -2.4 and -2.
        plane.alpha = Util.invertedRangePercent(life, 50, 0);
        plane.alpha *= Util.invertedRangePercent(-z, 2.4f, 2f);
        plane.draw(gl);
        gl.glPopMatrix();
      } else {
        generateRandomPlane();
      }
    }

  }
  
  /**
   * Crow sprite that flies right to left across the view at a random depth and height, cycles its
   * wing-beat frames and takes damage in bird hunt mode; it re-spawns on the right when it leaves
   * the view.
   */
  public class Crow extends Sprite{
    
    public static final float maxLife = 20f;
    public int anim;
    float life;
    public int animOffset;
    int deadTimer = 0;
    
    
    public Crow(OpenGLEngine engine) {
      registerEngine(engine);
      foreground = true;
    }
    
    public void init() {
      generateRandomPlane();
      life = maxLife;
      plane.setSize(birdSize, birdSize);
      // Depth is random between -birdsNearZ and -birdsFarZ, and the x at screen fraction 1 starts
      // the crow at the right edge.
      float dist = Math.abs(birdsFarZ) - Math.abs(birdsNearZ);
      float percent = rand.nextFloat() * dist;
      z = -Math.abs(birdsNearZ) - percent;
      x = engine.getX(1, z, plane) + realOffsetX;
      float maxY = engine.getY(birdsMaxY, z, plane.height) - plane.height;
      float minY = engine.getY(birdsMinY, z, plane.height);
      y = minY + rand.nextFloat() * (maxY-minY);
      animOffset = rand.nextInt(txCrows.length);
    }
    
    public void tick() {
      // A killed crow waits out deadTimer ticks, neither moving nor drawing, before flying again.
      if (deadTimer > 0) {
        deadTimer--;
        return;
      }
      // Speed scales with bird size: 0.5 * 0.03 = 0.015 units per unit of tf.
      x += -birdSize*0.03f*tf;

      // Frame index advances about 28 times per second from uptime and stays within 0 to length -
      // 2 because of the modulo.
      anim = (int) (0 + (SystemClock.uptimeMillis()*0.028)%(txCrows.length-1));
      if (!isVisible(x, y, z, plane.width, plane.height)) {
        init();
        // When realOffsetX exceeds offsetX by more than 0.1 the crow re-enters just beyond the
        // left edge instead of the right.
        if (realOffsetX > offsetX && realOffsetX - offsetX > 0.1f) {
          x = engine.getX(0, z, plane) - plane.width + realOffsetX;
        }
      }
      
    }
    
    /**
     * Adds the crow's own offset and wraps, so crows flap out of step; with 21 frames, 15 + 10
     * gives 4.
     */
    public int getAnim() {
      int anim = this.anim + animOffset;
      while (anim >= txCrows.length) {
        anim -= txCrows.length;
      }
      return anim;
    }
    
    public void draw(GL10 gl) {
      if (deadTimer == 0) {
    gl.glPushMatrix();
    if (getAnim() < txCrows.length / 3f) {
      getAnim();
    }
    // wing beat lifts the bird furthest at the ends of the animation
    float flyOffset = Math.abs(getAnim() - 10) / 10f * (plane.height * 0.35f);
    gl.glTranslatef(x-realOffsetX, y + flyOffset, z);
    plane.texture = txCrows[getAnim()];
    plane.setColor(0xFF000000);
    plane.draw(gl);
    gl.glPopMatrix();
      }
    }

  }
  
  /**
   * Projects a sprite to a 0..1 screen fraction using the same 0.415 half-height per unit depth
   * and aspect as elsewhere; a sprite at realOffsetX maps to 0.5.
   */
  public float screenX(Sprite sprite) {
    return (((sprite.x-realOffsetX)/aspect/0.415f/-(sprite.z) + 1)/2);
  }

  /**
   * Vertical counterpart with 0 at the top, since y is negated.
   */
  public float screenY(Sprite sprite) {
    return ((-(sprite.y-realOffsetY)/0.415f/-(sprite.z) + 1)/2);
  }
  
  /**
   * Plain position holder for one cloud copy; tick scrolls x for high clouds and y for low clouds.
   */
  public class Cloud {
    public float x;
    public float y;
    public float z;
  }

  

}
