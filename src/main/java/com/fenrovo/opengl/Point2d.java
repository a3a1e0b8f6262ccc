/*
 * A mutable 2D point; copy overwrites it with another point's coordinates.
 */
package com.fenrovo.opengl;

public class Point2d 
{
	public float x, y;
	
	public void copy(Point2d p)
	{
		x = p.x;
		y = p.y;
	}
}
