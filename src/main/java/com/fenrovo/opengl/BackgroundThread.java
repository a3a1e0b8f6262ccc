/*
 * Decodes a bitmap away from the calling thread. load records a file path or resource id and a
 * target size, then raises a flag. The loop started by the constructor polls that flag every 10 ms
 * and decodes, and getBitmap hands the result over once. Decoding reads the image bounds to pick a
 * sample size, scales the result to a square of the target size, and records the source dimensions
 * and EXIF orientation. pause and unpause park and wake the loop on this object's monitor.
 */
package com.fenrovo.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.util.Log;

public class BackgroundThread extends Thread
{
	public boolean running;
	/**
	 * Once set, the inner loop exits at its next check and the thread waits until unpause.
	 */
	public volatile boolean paused;
	private volatile boolean bmpLoad;
	/**
	 * These hold the decoded size before scaling to the square target, and the EXIF orientation (0
	 * for resources); they are written on the loader thread.
	 */
	public int bmpWidth, bmpHeight, bmpOrientation;
	private Bitmap bmp;
	private int bmpResourceId;
	private String bmpPath;
	public Context context;
	private int bmpMaxSize;
	
	public BackgroundThread(Context context)
	{
		this.context = context;
		running = true;
		paused = false;
		bmp = null;
		start();
	}
	
	public void run()
	{
		while (running)
		{
			while (! paused)
			{
				if (bmpLoad)
				{
					// The flag is cleared before decoding, so a load requested during the decode
					// sets it again and is handled on the next pass.
					bmpLoad = false;
					synchronized (this)
					{
						bmp = loadBitmap(bmpPath, bmpResourceId, bmpMaxSize);
					}
				}
				
				try
				{
					sleep(10);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			
			synchronized (this)
			{
				try
				{
					Log.d("backgroundthread", "waiting...");
					// This is rechecked under the lock, so if unpause ran after the inner loop
					// exited, the thread loops on instead of waiting.
					if (paused)
						wait();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Hands over and clears the last decoded bitmap, so each one is returned once; null if none is
	 * ready or decoding failed.
	 */
	public Bitmap getBitmap()
	{
		synchronized (this)
		{
			Bitmap bmpCopy = bmp;
			bmp = null;
			return bmpCopy;
		}
	}
	
	public void load(int resourceId, int maxSize)
	{
		load(resourceId, null, maxSize);
	}
	
	public void load(String path, int maxSize)
	{
		load(-1, path, maxSize);
	}
	
	private void load(int resourceId, String path, int maxSize)
	{
		Log.d("opengl", "Told to load " + path);
		
		bmpResourceId = resourceId;
		bmpPath = path;
		bmpMaxSize = maxSize;
		// The volatile flag is written last, so the loader thread sees the path, id and size above
		// once it reads the flag as true.
		bmpLoad = true;
	}
	
	private Bitmap loadBitmap(String bmpFilePath, int bmpResId, int maxSize)
	{
		try
		{
			synchronized (this)
			{
				Bitmap out;
				BitmapFactory.Options options = getOptions(bmpFilePath, bmpResId, maxSize);

				if (bmpFilePath != null)
				{
					Log.i("wallpaper", "bgthread - loading bmp: " + bmpFilePath);
					out = BitmapFactory.decodeFile(bmpFilePath, options);
				}
				else
					out = BitmapFactory.decodeResource(context.getResources(), bmpResId, options);
				
				if (out == null)
					return null;
					
				bmpWidth = out.getWidth();
				bmpHeight = out.getHeight();
				// The result is scaled to maxSize by maxSize whatever the source aspect ratio.
				out = Bitmap.createScaledBitmap(out, maxSize, maxSize, true);
				
				if (bmpFilePath != null && ! bmpFilePath.equals(""))
				{
					ExifInterface exif = new ExifInterface(bmpFilePath);
					bmpOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
				}
				else
					bmpOrientation = 0;

				return out;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	private BitmapFactory.Options getOptions(String bmpFilePath, int bmpResId, int maxSize)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		
		if (bmpFilePath != null)
			BitmapFactory.decodeFile(bmpFilePath, options);
		else
		if (bmpResId > -1)
			BitmapFactory.decodeResource(context.getResources(), bmpResId, options);

		// The sample size is the truncated width ratio: 2048 wide with maxSize 512 gives 4, while
		// 1000 and 512 give 1.
		if (options.outWidth <= maxSize)
			options.inSampleSize = 1;
		else
			options.inSampleSize = (int)((float)options.outWidth / maxSize);
		
		// ensure it will fit in memory (estimate)
		
		double estimateMem = (maxSize * maxSize * 4 * 1.5);
		long maxMem = Runtime.getRuntime().maxMemory();
		
		Log.d("glwallpaper", "max memory:   " + maxMem);
		Log.d("glwallpaper", "estimate bmp: " + estimateMem);
		
		// The estimate is maxSize squared times 4 bytes times 1.5, e.g. 6,291,456 for 1024; above
		// the heap limit the options are recomputed with maxSize halved.
		if (estimateMem > maxMem)
		{
			Log.d("glwallpaper", "too large - reducing...");
			options = getOptions(bmpFilePath, bmpResId, maxSize / 2);
		}
		else
		{
			options.inJustDecodeBounds = false;
			return options;
		}
		
		return options;
	}
	
	public void pause()
	{
		Log.d("backgroundthread", "paused");
		paused = true;
	}
	
	public void unpause()
	{
		synchronized (this)
		{
			Log.d("backgroundthread", "un-paused");
			
			if (paused)
			{
				paused = false;
				
				try
				{
					// notify must be called while holding this monitor, hence the synchronized
					// block.
					notify();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
}
