/*
 * Static helpers for the game: a counter for unique ids, ARGB colour blending, multiplication and
 * random colours, zero-padded digits written into char buffers, 2D and 3D distances, clamped range
 * fractions, blank-string checks and averages. Colours are packed ints, taken apart and rebuilt
 * with Color's channel accessors.
 */
package com.zenmevia.game;

import android.graphics.Color;

import java.util.List;
import java.util.Random;

public class Util {

	private static int unique;
	
	public static int getUnique()
	{
		// The counter starts at 0, so the first id returned is 1.
		return ++unique;
	}
	
	public static int colorTransition(int startColor, int endColor, float percent)
	{
		// Each channel is interpolated linearly after percent is clamped to 0..1; red going from 0
		// to 200 at 0.25 gives 50, with fractions truncated.
		if(percent>1)
			percent=1;
		
		if(percent<0)
			percent=0;
			
		return (Color.argb((int) ((Color.alpha(startColor) + (Color.alpha(endColor) - Color.alpha(startColor)) * percent)),
						          (int) ((Color.red(startColor) + (Color.red(endColor) - Color.red(startColor)) * percent)), 
						          (int) ((Color.green(startColor) + (Color.green(endColor) - Color.green(startColor)) * percent)), 
						          (int) ((Color.blue(startColor) + (Color.blue(endColor) - Color.blue(startColor)) * percent))));  
	}
	
	// writes number as zero-padded decimal digits into buffer[offset..offset+digits)
	public static void insert(char[] buffer, int offset, int number, int digits)
	{
		// Each position divides by the matching power of ten: 42 with 4 digits gives
		// '0','0','4','2', subtracting each written digit's share from number.
		for(int i=offset; i < offset+digits; i++)
		{
			if(number / Math.pow(10, digits-1-(i-offset))<1)
			  buffer[i]= '0';
			else if(number / Math.pow(10, digits-1-(i-offset))<10)
			{
			  buffer[i] = Character.forDigit((int) (number / Math.pow(10, digits-1-(i-offset))), 10);
			  number = (int)(number - (int)(number / Math.pow(10, digits-1-(i-offset))) * Math.pow(10, digits-1-(i-offset)));
			}			
		}
	}
	
	public static int getRandomColor(Random r)
	{
		return Color.argb(255, r.nextInt(256), r.nextInt(256), r.nextInt(256));
	}
	
	public static int colorMultiply(int color1, int color2)
	{
		// Channels are scaled to 0..1, multiplied, then scaled back, so a channel at 255 leaves
		// the other nearly unchanged and 0 gives 0.
		return Color.argb((int)(((float) Color.alpha(color1)/255)*((float) Color.alpha(color2)/255)*255), 
				          (int)(((float) Color.red(color1)/255)*((float) Color.red(color2)/255)*255), 
				          (int)(((float) Color.green(color1)/255)*((float) Color.green(color2)/255)*255), 
				          (int)(((float) Color.blue(color1)/255)*((float) Color.blue(color2)/255)*255)); 
	}
	
	public static <T> T getRandom(List<T> list, Random r)
	{
		// An empty list makes nextInt(0) throw.
		return list.get(r.nextInt(list.size()));
	}
	
	public static float dist(float x1, float y1, float x2, float y2)
	{
		return (float) Math.sqrt((x1-x2)*(x1-x2)+(y1-y2)*(y1-y2));
	}
	
	public static float dist(float x1, float y1, float z1, float x2, float y2, float z2)
	{
		return (float) Math.sqrt((x1-x2)*(x1-x2)+(y1-y2)*(y1-y2)+(z1-z2)*(z1-z2));
	}
	
	public static float invertedRangePercent(float value, float min, float max)
	{
		return 1 - rangePercent(value, min, max);
	}

	public static float rangePercent(float value, float min, float max)
	{
		// Value 15 in 10..20 gives 0.5; values outside the range clamp to 0 or 1.
		return Math.min(1, Math.max(0, (value - min) / (max - min)));
	}

	public static boolean isEmpty(String str) {

		boolean out = true;

		// Null makes trim() throw, which is caught, so null and whitespace-only strings both count
		// as empty.
		try {
			if (str.trim().length() != 0)
				out = false;
		} catch (Exception e) {
			out = true;
		}

		return out;
	}

	public static float avg(float[] arr)
	{
		float out = 0;
		
		for(int i=0;i<arr.length;i++)
			out+=arr[i];
			
		// An empty array gives 0/0, which is NaN for floats.
		return out/arr.length;
	}
}
