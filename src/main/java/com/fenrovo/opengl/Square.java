/*
 * Draws a quad with its own colour at each corner, through GL vertex and colour arrays instead of
 * one glColor4f. The corners come from Plane.putCorners, so the corner order matches Plane.
 * Colours are kept straight in the colors array and only reach GL when copyColorsToBuffer
 * premultiplies them into colorBuffer. After changeColor, copyColorsToBuffer must therefore run
 * before the next draw, or the old colours are drawn.
 */
package com.fenrovo.opengl;

import android.graphics.Color;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A quad with a colour per corner (sky, ground). Corner order as in Number:
 * 0 top-left, 1 bottom-left, 2 bottom-right, 3 top-right.
 */
public class Square {
	private FloatBuffer vertexBuffer;
	private FloatBuffer colorBuffer;
	private ShortBuffer indexBuffer;
	private short[] indices = new short[] { 0, 1, 2, 0, 2, 3 };
	/**
	 * Four RGBA floats per corner, not premultiplied, at index vertex * 4; 16 = 4 corners × 4
	 * components.
	 */
	public float[] colors = new float[16];

	public float x = 0f;
	public float y = 0f;
	public float z = 0f;
	public float width, height;

	public Square(float width, float height) {
		// 12 floats = 4 corners × xyz at 4 bytes each; direct native-order buffers are what GL
		// reads from.
		vertexBuffer = ByteBuffer.allocateDirect(12 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		colorBuffer = ByteBuffer.allocateDirect(colors.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		indexBuffer = ByteBuffer.allocateDirect(indices.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
		indexBuffer.put(indices);
		indexBuffer.position(0);
		setSize(width, height);
		// Every corner starts opaque white (1, 1, 1, 1).
		setColor(Color.WHITE);
	}

	public void setSize(float width, float height) {
		this.width = width;
		this.height = height;
		Plane.putCorners(vertexBuffer, width, height);
	}

	public void setColor(int color) {
		for (int i = 0; i < 4; i++) {
			// For example, Color.argb(128, 255, 0, 0) gives 1, 0, 0, about 0.502 at each corner.
			changeColor(i, Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, Color.alpha(color) / 255f);
		}
		copyColorsToBuffer();
	}

	/**
	 * Writes only the array, for vertex 0 to 3; GL sees the change after copyColorsToBuffer.
	 */
	public void changeColor(int vertex, float red, float green, float blue, float alpha) {
		colors[vertex * 4] = red;
		colors[vertex * 4 + 1] = green;
		colors[vertex * 4 + 2] = blue;
		colors[vertex * 4 + 3] = alpha;
	}

	/** Hands the corner colours to GL, premultiplied as blending is GL_ONE, GL_ONE_MINUS_SRC_ALPHA. */
	public void copyColorsToBuffer() {
		for (int i = 0; i < colors.length; i += 4) {
			// Absolute puts leave the buffer position at 0, as glColorPointer needs. For example,
			// red 1 with alpha 0.5 becomes 0.5, 0, 0, 0.5.
			colorBuffer.put(i, colors[i] * colors[i + 3]);
			colorBuffer.put(i + 1, colors[i + 1] * colors[i + 3]);
			colorBuffer.put(i + 2, colors[i + 2] * colors[i + 3]);
			colorBuffer.put(i + 3, colors[i + 3]);
		}
	}

	public void draw(GL10 gl) {
		gl.glFrontFace(GL10.GL_CCW);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
		gl.glDrawElements(GL10.GL_TRIANGLES, indices.length, GL10.GL_UNSIGNED_SHORT, indexBuffer);
		// Turning the colour array off again matters because, while it is on, GL takes colours
		// from the array and ignores the glColor4f that Plane.draw sets. The vertex array stays
		// enabled.
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
	}
}
