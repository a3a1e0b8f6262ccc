/*
 * Stores bitmaps in a fixed-size array of slots, created with one slot by default, and records
 * width and height from the bitmap placed in slot zero.
 */
package com.zenmevia.game;

import android.graphics.Bitmap;

public class SpriteTemplate{

	public int width;
	public int height;
	public static int APPLE_GREEN = 0;
	public static int APPLE_YELLOW = 1;
	public static int GLOW_YELLOW = 2;
	public static int ANIMATION_SHOW = 3;
	public static int APPLE_BLUE = 4;
	public static int MAX = 5;
	private Bitmap[] bitmaps;

	public SpriteTemplate()
	{
		bitmaps = new Bitmap[1];
	}
	
	public SpriteTemplate(int size)
	{
		bitmaps = new Bitmap[size];
	}
	
	/**
	 * Only this overload updates width and height, so they describe slot zero; the indexed
	 * overload leaves them unchanged.
	 */
	public void setBitmap(Bitmap bitmap)
	{
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		bitmaps[0] = bitmap;
	}

	/**
	 * An index outside 0 to getSize() - 1 throws ArrayIndexOutOfBoundsException.
	 */
	public void setBitmap(Bitmap bitmap, int index)
	{
		bitmaps[index] = bitmap;
	}

	
	public Bitmap getBitmap()
	{
		return bitmaps[0];
	}

	public Bitmap getBitmap(int index)
	{
		return bitmaps[index];
	}

	public int getSize()
	{
		return bitmaps.length;
	}
}
