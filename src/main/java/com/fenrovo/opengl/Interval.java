package com.fenrovo.opengl;

import android.graphics.Color;

/**
 * One colour stop of ColorFader and DayFader: the colour reached at end, coming from start.
 */
public class Interval
{
	public float start, end;
	public float red, green, blue, alpha;
	
	public Interval()
	{
	}
	
	public Interval(float start, float end, float red, float green, float blue, float alpha)
	{
		this.start = start;
		this.end = end;
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.alpha = alpha;
	}
	
	public int getColor()
	{
		return Color.argb(Math.round(alpha * 255), Math.round(red * 255), Math.round(green * 255), Math.round(blue * 255));
	}
	
	public void reset()
	{
		start = end = 0f;
		red = green = blue = alpha = 0f;
	}
}
