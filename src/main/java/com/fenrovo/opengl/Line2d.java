/*
 * Two-point line segment in 2D with its length and a symmetric lengthening operation. Its points
 * are either objects this line allocates itself or objects passed in by the caller.
 */
package com.fenrovo.opengl;

public class Line2d 
{
	public Point2d p1, p2;
	
	public Line2d()
	{
		p1 = new Point2d();
		p2 = new Point2d();
	}
	
	/**
	 * Allocates its own points first, so it can copy l's coordinates into them.
	 */
	public Line2d(Line2d l)
	{
		this();
		copy(l);
	}
	
	public Line2d(float x1, float y1, float x2, float y2)
	{
		this();
		p1.x = x1; p1.y = y1;
		p2.x = x2; p2.y = y2;
	}
	
	/**
	 * Keeps the given point objects themselves, so any later change to them also moves this line.
	 */
	public Line2d(Point2d p1, Point2d p2)
	{
		this.p1 = p1;
		this.p2 = p2;
	}
	
	public void copy(Line2d l)
	{
		p1.copy(l.p1);
		p2.copy(l.p2);
	}
	
	public double getLength()
	{
		return Math.sqrt((p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y));
	}
	
	/**
	 * Lengthens the segment by amount along its own direction, adding half at each end. For
	 * (0,0)-(3,4) with amount 2, the unit offsets are 0.6 and 0.8, so the ends become (-0.6,-0.8)
	 * and (3.6,4.8), a length of 7.
	 */
	public void stretch(float amount)
	{
		double length = getLength();
		
		double offsetX = Math.abs((p2.x - p1.x) / length);
		double offsetY = Math.abs((p2.y - p1.y) / length);

		if (p1.x < p2.x)
		{
			p1.x -= (offsetX * (amount * 0.5f));
			p2.x += (offsetX * (amount * 0.5f));
		}
		else
		{
			p2.x -= (offsetX * (amount * 0.5f));
			p1.x += (offsetX * (amount * 0.5f));
		}
		
		if (p1.y < p2.y)
		{
			p1.y -= (offsetY * (amount * 0.5f));
			p2.y += (offsetY * (amount * 0.5f));
		}
		else
		{
			p2.y -= (offsetY * (amount * 0.5f));
			p1.y += (offsetY * (amount * 0.5f));
		}
	}
}
