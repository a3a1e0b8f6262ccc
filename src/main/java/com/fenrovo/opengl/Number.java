/*
 * Draws one square in OpenGL ES 1.0 at a movable position, optionally textured so that it shows
 * one cell of a shared texture. The constructor builds the vertex and index buffers once.
 * setNumber picks the cell by moving the read position of the Texture's coordinate buffer, and
 * draw then reads from that position. setColor keeps its own colour array.
 */
package com.fenrovo.opengl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Number {
	private FloatBuffer vertexBuffer;
	private ShortBuffer indexBuffer;
	private short[] indices = new short[] { 0, 1, 2, 0, 2, 3 };
	public FloatBuffer colorBuffer; // buffer holding the color values
	public float[] colors;

	public float x = 0f;
	public float y = 0f;
	public float z = 1f;
	public float xDir = 0.1f;
	public float yDir = 0.13f;
	public float zDir = 0.0f;
	public float red = 1f;
	public float green = 1f;
	public float blue = 1f;
	public float alpha = 0f;
	public long mod = 4000;
	private float[] vertices;
	public Texture txNumbers = null;

	public Number(float size) {
		// Four corners of a square centred on the origin at z=0, listed top-left, bottom-left,
		// bottom-right, top-right. Indices 0,1,2 and 0,2,3 wind counter-clockwise, which matches
		// GL_CCW in draw.
		vertices = new float[] { -size / 2f, size / 2f, 0, -size / 2f,
				-size / 2f, 0, size / 2f, -size / 2f, 0, size / 2f, size / 2f, 0, };

		// GL reads these buffers outside the Java heap, so they must be direct and in native byte
		// order.
		ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4); // a
																			// float
																			// has
																			// 4
																			// bytes
		vbb.order(ByteOrder.nativeOrder());
		vertexBuffer = vbb.asFloatBuffer();
		vertexBuffer.put(vertices);
		vertexBuffer.position(0);

		ByteBuffer ibb = ByteBuffer.allocateDirect(indices.length * 2); // a
																		// short
																		// has
																		// 2
																		// bytes
		ibb.order(ByteOrder.nativeOrder());
		indexBuffer = ibb.asShortBuffer();
		indexBuffer.put(indices);
		indexBuffer.position(0);
	}

	public void setNumber(int number) {
		// Each cell takes 8 floats, 2 coordinates for each of 4 corners, so number 3 starts at
		// float 24. txNumbers must be set first, and the shared buffer's position changes for
		// every user of that Texture.
		txNumbers.buffer.position(number*8);
	}

	public void setColor(float redVal, float greenVal, float blueVal, float alphaVal) {
		this.red = redVal;
		this.green = greenVal;
		this.blue = blueVal;
		this.alpha = alphaVal;
			// The first vertex is always yellow, and every vertex has alpha 1, so alphaVal reaches
			// only the alpha field.
			colors = new float[] { 1, 1, 0, 1, redVal, greenVal, blueVal, 1, redVal, greenVal, blueVal, 1, redVal, greenVal, blueVal, 1,};
			ByteBuffer cbb = ByteBuffer.allocateDirect(colors.length * 4); // a
																			// float
																			// has
																			// 4
																			// bytes
			cbb.order(ByteOrder.nativeOrder());
			colorBuffer = cbb.asFloatBuffer();
			colorBuffer.put(colors);
			colorBuffer.position(0);
	}

	public void draw(GL10 gl) {
		// Resets the current colour to white so a colour set earlier does not tint the texture.
		gl.glColor4f(1, 1, 1, 1);
		gl.glFrontFace(GL10.GL_CCW);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);

		if (txNumbers != null) {
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, txNumbers.buffer);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, txNumbers.textureId);
		}

		// Push and pop keep the translation local to this quad.
		gl.glPushMatrix();
		gl.glTranslatef(x, y, z);
		gl.glDrawElements(GL10.GL_TRIANGLES, indices.length,
				GL10.GL_UNSIGNED_SHORT, indexBuffer);
		// Turns the arrays and texturing off so later draw calls do not inherit them.
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glPopMatrix();
	}
}
