/*
 * Axis-aligned rectangle stored as a centre point plus width and height, with y increasing upward
 * so top is above bottom. Edges are derived from the centre on demand, and the corner points are
 * set only by the constructor that takes four lines.
 */
package com.fenrovo.opengl;

public class Box2d 
{
	public float x, y, width, height;
	public Point2d tlc, trc, brc, blc;
	
	public Box2d()
	{
		
	}
	
	/**
	 * Converts edges to centre and size: left 0, right 4, top 2, bottom 0 gives width 4, height 2
	 * and centre (2, 1).
	 */
	public Box2d(float left, float right, float top, float bottom)
	{
		width = right - left;
		height = top - bottom;
		x = left + width * 0.5f;
		y = bottom + height * 0.5f;
	}
	
	/**
	 * The size comes from the top and right line lengths, and the centre from the start points of
	 * the top and bottom lines.
	 */
	public Box2d(Line2d top, Line2d right, Line2d bottom, Line2d left)
	{
		width = (float)top.getLength();
		height = (float)right.getLength();
		x = (bottom.p1.x + top.p1.x) / 2f;
		y = (top.p1.y + bottom.p1.y) / 2f;
		
		tlc = top.p1;
		trc = right.p1;
		brc = bottom.p1;
		blc = left.p1;
	}
	
	public static Box2d create(float x, float y, float width, float height)
	{
		Box2d out = new Box2d();
		out.x = x;
		out.y = y;
		out.width = width;
		out.height = height;
		return out;
	}
	
	/**
	 * True when this box lies wholly within b, with touching edges counted as inside.
	 */
	public boolean inside(Box2d b)
	{
		return (b.getLeft() <= getLeft() && b.getTop() >= getTop() && b.getRight() >= getRight() && b.getBottom() <= getBottom());
	}
	
	public float getLeft()
	{
		return x - width * 0.5f;
	}
	
	public float getRight()
	{
		return x + width * 0.5f;
	}
	
	public float getTop()
	{
		return y + height * 0.5f;
	}
	
	public float getBottom()
	{
		return y - height * 0.5f;
	}
}
