package com.fenrovo.opengl;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * Base of every scene object. Sorted back to front: foreground sprites after the rest,
 * otherwise the farthest (most negative z) first.
 */
public class Sprite implements Comparable<Sprite> {
	public float x, y, z;
	public float zRot;
	public Plane plane;
	public Image image;
	public OpenGLEngine engine;
	public boolean active = true;
	public boolean visible;
	public boolean foreground;
	public float fade = 1f;
	public float fadeStep;
	public ArrayList<Sprite> sprites;

	public void registerEngine(OpenGLEngine engine) {
		this.engine = engine;
	}

	/** Takes a weighted random plane registered for this sprite's class. */
	public void generateRandomPlane() {
		plane = engine.drawables.getRandom(getClass());
	}

	public void init() {
	}

	public void tick() {
		if (fade < 1f) {
			fade = Math.min(1f, fade + fadeStep);
		}
	}

	public void draw(GL10 gl) {
		gl.glPushMatrix();
		gl.glTranslatef(x - engine.realOffsetX, y, z);
		gl.glRotatef(zRot, 0, 0, 1);
		plane.draw(gl);
		gl.glPopMatrix();
	}

	public int compareTo(Sprite other) {
		if (foreground != other.foreground) {
			return foreground ? 1 : -1;
		}
		return Float.compare(z, other.z);
	}
}
