/*
 * 3D line segment whose two points stay null until assigned.
 */
package com.fenrovo.opengl;

public class Line3d 
{
	public Point3d p1, p2;
	
	public Line3d()
	{
		
	}
}
