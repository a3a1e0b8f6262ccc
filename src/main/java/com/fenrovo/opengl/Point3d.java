/*
 * A mutable 3D point: public coordinates only, no behaviour.
 */
package com.fenrovo.opengl;

public class Point3d 
{
	public float x, y, z;
}
