/*
 * Blends RGBA over a cycle of intervals given in hours but stored in milliseconds, keeping the
 * result in the shared interval field, which getColor copies out.
 */
package com.fenrovo.opengl;

import android.graphics.Color;

import java.util.ArrayList;

public class DayFader
{
	public ArrayList<Interval> intervals;
	public Interval prev, interval;
	/**
	 * Milliseconds per hour, so 1.5 hours becomes 5,400,000.
	 */
	public int step = 3600000;
	
	public DayFader()
	{
		intervals = new ArrayList<Interval>();
		prev = new Interval();
		interval = new Interval();
	}
	
	public void add(float hours, float r, float g, float b, float a)
	{
		float start = 0f;
		if (intervals.size() > 0)
			start = intervals.get(intervals.size() - 1).end;
		
		intervals.add(new Interval(start, (int)(hours * step), r, g, b, a));
	}
	
	public void add(float hours, int color)
	{
		float start = 0f;
		if (intervals.size() > 0)
			start = intervals.get(intervals.size() - 1).end;
		
		intervals.add(new Interval(start, (int)(hours * step), 
				Color.red(color) / 255f, 
				Color.green(color) / 255f, 
				Color.blue(color) / 255f, 
				Color.alpha(color) / 255f));
	}
	
	public void setValue(float time)
	{
		// Starting from the last interval makes the first one blend in from the final colour,
		// which wraps the cycle.
		if (intervals.size() > 0)
			prev = intervals.get(intervals.size() - 1);
		else
			prev.reset();
		
		for (Interval i : intervals)
		{
			// A time outside every interval leaves the previous result unchanged. Within an
			// interval each channel moves linearly, so halfway through it is the mean of the
			// previous and current values.
			if (time >= i.start && time < i.end)
			{
				float t = (time - i.start) / (i.end - i.start);
				interval.red = prev.red + (i.red - prev.red) * t;
				interval.green = prev.green + (i.green - prev.green) * t;
				interval.blue = prev.blue + (i.blue - prev.blue) * t;
				interval.alpha = prev.alpha + (i.alpha - prev.alpha) * t;
			}
			
			prev = i;
		}
	}
	
	public void getColor(float time, Interval out)
	{
		setValue(time);
		out.red = interval.red;
		out.green = interval.green;
		out.blue = interval.blue;
		out.alpha = interval.alpha;
	}
}
