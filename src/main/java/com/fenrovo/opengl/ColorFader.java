/*
 * Returns a colour for a time from intervals laid end to end, blending from each predecessor
 * across the current interval; setValue caches it for r, g, b and a to read as fractions.
 */
package com.fenrovo.opengl;

import android.graphics.Color;

import com.zenmevia.game.Util;

import java.util.ArrayList;

public class ColorFader
{
	public ArrayList<Interval> intervals;
	public int color;
	
	public ColorFader()
	{
		intervals = new ArrayList<Interval>();
	}
	
	public void add(float duration, int color)
	{
		float start = 0f;
		if (intervals.size() > 0)
			start = intervals.get(intervals.size() - 1).end;
		
		intervals.add(new Interval(start, duration, 
				Color.red(color) / 255f, 
				Color.green(color) / 255f, 
				Color.blue(color) / 255f, 
				Color.alpha(color) / 255f));
	}
	
	public void setValue(float t)
	{
		color = getColor(t);
	}
	
	public int getColor(float t)
	{
		Interval prev = null;
		int count = 0;
		for (Interval i : intervals)
		{
			// Any time before the first interval's end, including negative times, gets its colour
			// unblended.
			if (count == 0 && t < i.end)
				return i.getColor();
			else
			if (t >= i.start && t < i.end)
			{
				if (prev != null)
				{
					// With intervals [0,2) and [2,5), t = 3.5 gives 0.5, halfway between the two
					// colours.
					float tt = (t - i.start) / (i.end - i.start);
					return Util.colorTransition(prev.getColor(), i.getColor(), tt);
				}
				else
					return i.getColor();
			}
			
			prev = i;
			count++;
		}
		
		// Past the last interval, its colour holds; with no intervals the result is black.
		if (prev != null)
			return prev.getColor();
		else
			return Color.BLACK;
	}
	
	public float r()
	{
		return Color.red(color) / 255f;
	}
	
	public float g()
	{
		return Color.green(color) / 255f;
	}
	
	public float b()
	{
		return Color.blue(color) / 255f;
	}
	
	public float a()
	{
		return Color.alpha(color) / 255f;
	}
	
}
