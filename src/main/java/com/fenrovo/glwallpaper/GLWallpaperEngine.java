/*
 * Drives an OpenGL live wallpaper on top of OpenGLEngine, adding preference-driven reloads, a
 * smooth scroll offset and a motion-sensor parallax camera. The settings object must be registered
 * before start, because start and every frame read it. Each draw first checks whether the parallax
 * setting changed and starts or stops the sensor listener to match. It then aims the camera from
 * the smoothed values that listener keeps updating, and it may sleep to throttle the frame before
 * drawing. Pause stops the sensors, and resume restarts them only if parallax was on.
 */
package com.fenrovo.glwallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLU;
import android.util.Log;

import com.fenrovo.opengl.App;
import com.fenrovo.opengl.OpenGLEngine;
import com.fenrovo.opengl.OpenGLSettings;

import java.util.Calendar;

import javax.microedition.khronos.opengles.GL10;

public class GLWallpaperEngine extends OpenGLEngine implements SharedPreferences.OnSharedPreferenceChangeListener	{
		
	// important members
	public GLWallpaperHelper h;
	public GLWallpaperSettings s;
	
	// settings
	public int clock = CLOCK_STATIC_TIME;
	
	/**
	 * Set by setLastMidnight as the wall-clock time in milliseconds at which the current day
	 * began.
	 */
	public long lastMidnight;
	public long timeSinceMidnight;

	// clock modes
	public final static int CLOCK_STATIC_TIME = 1;
	public final static int CLOCK_REAL_TIME = 2;
	public final static int CLOCK_TIME_LAPSE = 3;
	
	// sensor stuff
	public final static int SENSOR_TYPE_NONE = 0;
	public final static int SENSOR_TYPE_ACCELEROMETER = 1;
	public final static int SENSOR_TYPE_GYROSCOPE = 2;
		
	public int sensorType = SENSOR_TYPE_NONE; 
	public SensorEventListener sensorEventListener;
	
	// parallax stuff
	public float gyroX;
	public float gyroY;
	public float gyroZ;

	// accelerometer stuff
	public float lastGyroX;
	public float lastGyroY;
	public float lastGyroZ;

	// parallax stuff
	public float currentGyroX;
	public float currentGyroY;
	
	/**
	 * The read counter wraps at this value, so with 11 it cycles through 0 to 10.
	 */
	public int gyroReadTimes = 11;
	public int gyroReadCounter = 0;
	
	public boolean parallaxMode;
	
	public void registerHelper(GLWallpaperHelper helper)	{
		h = helper;
	}

	@Override
	public void registerSettings(OpenGLSettings settings) {
		super.registerSettings(settings);
		s = (GLWallpaperSettings) settings;
	}
	
	@Override
	public void start(Context context) {
		super.start(context);		
		// Replaces whatever timer value the base start assigned.
		timer = 60 * 60 * 1000 * 7;

   		// register the settings change listener
   		SharedPreferences sharedPrefs = context.getSharedPreferences(s.getSettingsName(), Context.MODE_PRIVATE);
   		
   		Log.d("glwallpaper", "sharedPrefs: " + s.getSettingsName());
   		
   		// The engine itself is the listener, so any key change in this preference file triggers a
   		// full settings reload.
   		sharedPrefs.registerOnSharedPreferenceChangeListener(this);
   		
   		// if the wallpaper is started by GLWallpaperActivity, let it set up its controls
   		if (context instanceof GLWallpaperActivity)	{
			((GLWallpaperActivity) context).initControls();
   		}
	}
	
	public void stopSensors() {
		// The listener field is kept after unregistering, so calling this twice just unregisters
		// the same listener again.
		if (sensorEventListener != null) 	{
			SensorManager sensorManager = (SensorManager) App.context.getSystemService(Context.SENSOR_SERVICE);
			sensorManager.unregisterListener(sensorEventListener);
		}
	}
	
	public void initSensors() {
		// Unregistering first keeps a second call from leaving two listeners registered.
		stopSensors();
		
 		if (s.parallaxMode)	{
			SensorManager sensorManager = (SensorManager) App.context.getSystemService(Context.SENSOR_SERVICE);
			
			// The gyroscope is preferred; the gravity sensor is the fallback, and with neither,
			// parallax gets no sensor input.
			if (sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null)	{
				sensorType = SENSOR_TYPE_GYROSCOPE;
				initGyroscope(App.context);
				
			} else
				if (sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY) != null)	{
					sensorType = SENSOR_TYPE_ACCELEROMETER;
					initAccelerometer(App.context);
					
				} else	{
					sensorType = SENSOR_TYPE_NONE;
				}
 		}
	}
	
	public void initAccelerometer(Context context) {
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

		sensorEventListener = new SensorEventListener() {
			@Override
			public void onSensorChanged(SensorEvent event) {
				// velocity:
				float deltaX = -event.values[0] - lastGyroX;
				float deltaY = event.values[1] - lastGyroY;

				lastGyroX = -event.values[0];
				lastGyroY = event.values[1];
				
				// Uses the change between gravity readings scaled by 20, with 1% decay per event
				// back toward zero; e.g. an x change of 0.1 adds 2 to gyroX.
				gyroX += deltaX * 20 - gyroX * 0.01f;
				gyroY += deltaY * 20 - gyroY * 0.01f;

				// orientation:
				if (width < height)	{
					currentGyroX = currentGyroX * 0.8f + gyroY * (1 - 0.8f);
					currentGyroY = currentGyroY * 0.8f + gyroX * (1 - 0.8f);
				} else {
					currentGyroX = currentGyroX * 0.8f + gyroX * (1 - 0.8f);
					currentGyroY = currentGyroY * 0.8f + gyroY * (1 - 0.8f);					
				}
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
				Log.d("glwallpaper", sensor.getName() + " - " + accuracy);
			}
		};
		sensorManager.registerListener(	sensorEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY),
										SensorManager.SENSOR_DELAY_FASTEST );
	}
	
	public void initGyroscope(Context context) {
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

		sensorEventListener = new SensorEventListener() {
			
			@Override
			public void onSensorChanged(SensorEvent event) {
				
				// velocity, ignoring small readings:
				float velocityX = event.values[0];
				// Rates below 0.3 in magnitude count as noise and are dropped, so a resting device
				// does not drift.
				if (Math.abs(velocityX) < 0.3f)
					velocityX = 0;

				float velocityY = event.values[1];
				if (Math.abs(velocityY) < 0.3f)
					velocityY = 0;

				// Integrates the rate with 0.1% decay per event; the clamps below keep the total
				// within -250 to 250.
				gyroX += velocityX - gyroX * 0.001f;
				gyroY += velocityY - gyroY * 0.001f;

				if (gyroX < -250)	{
					gyroX = -250;
				}
				if (gyroX > 250)	{
					gyroX = 250;
				}

				if (gyroY < -250)	{
					gyroY = -250;
				}
				if (gyroY > 250)	{
					gyroY = 250;
				}

				// Z is summed with no decay or clamp.
				gyroZ += event.values[2];

				gyroReadCounter++;
				
				if (gyroReadCounter > (gyroReadTimes - 1)) {
					gyroReadCounter = 0;
				}

				// smooth out instabilities
				if (width > height)	{
					currentGyroX = currentGyroX * 0.85f + gyroY * (1 - 0.85f);
					currentGyroY = currentGyroY * 0.85f + gyroX * (1 - 0.85f);	
				} else	{
					currentGyroX = currentGyroX * 0.85f + gyroX * (1 - 0.85f);
					currentGyroY = currentGyroY * 0.85f + gyroY * (1 - 0.85f);				
				}
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
				Log.d("3d", sensor.getName() + " - " + accuracy);
			}
		};

		sensorManager.registerListener(	sensorEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE),
										SensorManager.SENSOR_DELAY_FASTEST );
	}

	@Override
	public void tick() {
		super.tick();
		
		// ease the real offset towards the target offset
		float speed = .2f * (1.0f - (s.scrollDelay / 101.0f));
		float xOffset = (offsetX - realOffsetX) * speed * tf;
		float yOffset = (offsetY - realOffsetY) * speed * tf;
		
		// When speed times tf exceeds 1, the step would overshoot, so it is clamped to land
		// exactly on the target.
		if (Math.abs(xOffset) > Math.abs(offsetX - realOffsetX))	{
			xOffset = offsetX - realOffsetX;
		}
		if (Math.abs(yOffset) > Math.abs(offsetY - realOffsetY))	{
			yOffset = offsetY - realOffsetY;
		}
		realOffsetX = realOffsetX + xOffset;
		realOffsetY = realOffsetY + yOffset;
	}
	
	public void drawGyroCamera(GL10 gl)	{
		// A gyroStrength of 100 gives multiplier 1, so a currentGyroY of 50 yields xRot 0.5.
		float multiplier = s.gyroStrength / 100.0f;

		float xRot = currentGyroY * 0.01f * multiplier;
		float yRot = currentGyroX * 0.01f * multiplier;
		
		float eyeZ = 0.0f;
		
		// The eye and the look-at point move in opposite directions around the origin, which tilts
		// the view for the parallax effect.
		GLU.gluLookAt(gl, -xRot, yRot, eyeZ, xRot, -yRot, -10f, 0, 1, 0);
	}
	
	@Override
	public void draw(GL10 gl) {
		// Runs before drawing so the sensor state follows the setting on the same frame.
		checkChangedSettings(gl);
		
		gl.glLoadIdentity();
		
		if (s.parallaxMode)
			drawGyroCamera(gl);

		// if the performance is less than 100% then sleep before drawing the frame
		if (s.wallpaperPerformance < 100)	{
			try {
				// A performance value of 70 sleeps 30 ms per frame, and 100 or above never sleeps.
				Thread.sleep(100 - s.wallpaperPerformance);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		super.draw(gl);		
	}

	@Override
	public void setSize(GL10 gl, int w, int h) {
		super.setSize(gl, w, h);
	}
	
	public void checkChangedSettings(GL10 gl) {
		// parallax scrolling setting has changed
		if (parallaxMode != s.parallaxMode)	{
			setParallaxMode();
		}
	}
	
	public void setParallaxMode() {
		// Assigns the setting to the field and tests it in one step, so the field matches the
		// setting after either branch.
		if (parallaxMode = s.parallaxMode)	{
			initSensors();
		} else {
			SensorManager sensorManager = (SensorManager) App.context.getSystemService(Context.SENSOR_SERVICE);			
			sensorManager.unregisterListener(sensorEventListener);
		}
	}

	@Override
	public void pause() {
		Log.d("glwallpaper", "pause");
		super.pause();
		
		stopSensors();
	}

	@Override
	public void resume() {
		Log.d("glwallpaper", "resume");
		super.resume();
	
		// Uses the field set by setParallaxMode rather than the settings object.
		if (parallaxMode)	{
			initSensors();
		}
	}
	
	public void settingsChanged()	{
		Log.d("glwallpaper", "settings changed, loading...");
		s.load();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		Log.d("glwallpaper", "onSharedPreferencesChanged (" + context + ")");
		settingsChanged();
	}
	
	public void setLastMidnight()	{
		Calendar cal = Calendar.getInstance();

		Log.d("landscape", " H: " + cal.get(Calendar.HOUR_OF_DAY));
		Log.d("landscape", " M: " + cal.get(Calendar.MINUTE));
		Log.d("landscape", " S: " + cal.get(Calendar.SECOND));
		Log.d("landscape", "MS: " + cal.get(Calendar.MILLISECOND));

		// At 13:45:10.250 this totals 49,510,250 ms.
		timeSinceMidnight = cal.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000;
		timeSinceMidnight += cal.get(Calendar.MINUTE) * 60 * 1000;
		timeSinceMidnight += cal.get(Calendar.SECOND) * 1000;
		timeSinceMidnight += cal.get(Calendar.MILLISECOND);
		
		lastMidnight = System.currentTimeMillis() - timeSinceMidnight;
	}

	@Override
	public void setOffset(float x, float y)	{
		super.setOffset(x, y);
		
		// Only the target is stored; tick eases realOffset toward it over later frames.
		offsetX = x;
		offsetY = y;
	}
	@Override
	public void swipe(float x, float y) {
	}
}
