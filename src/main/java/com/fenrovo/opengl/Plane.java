package com.fenrovo.opengl;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A textured quad centred on its origin. Corner order as in Number:
 * 0 top-left, 1 bottom-left, 2 bottom-right, 3 top-right.
 */
public class Plane {
	private FloatBuffer vertexBuffer;
	private ShortBuffer indexBuffer;
	private short[] indices = new short[] { 0, 1, 2, 0, 2, 3 };
	private int numTexturesX, numTexturesY;

	public float width, height;
	public float origWidth, origHeight;
	public float red = 1f;
	public float green = 1f;
	public float blue = 1f;
	public float alpha = 1f;
	public Image image;
	public Texture texture;

	/**
	 * @param bitmap
	 *            the texture, or null for a plane that gets its texture later
	 */
	public Plane(GL10 gl, Bitmap bitmap, float width, float height, int numTexturesX, int numTexturesY) {
		this.numTexturesX = numTexturesX;
		this.numTexturesY = numTexturesY;
		origWidth = width;
		origHeight = height;

		vertexBuffer = ByteBuffer.allocateDirect(12 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		indexBuffer = ByteBuffer.allocateDirect(indices.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
		indexBuffer.put(indices);
		indexBuffer.position(0);
		setSize(width, height);

		if (bitmap != null) {
			texture = new Texture(gl, bitmap, numTexturesX, numTexturesY);
		}
	}

	public Plane(GL10 gl, Bitmap bitmap, float width, float height) {
		this(gl, bitmap, width, height, 1, 1);
	}

	/**
	 * Loads the image's bitmap (resource or file) through the engine, sized image.width x image.height.
	 */
	public Plane(GL10 gl, Image image, OpenGLEngine engine) {
		this(gl, null, image.width, image.height, 1, 1);
		this.image = image;

		Bitmap bitmap = engine.loadBitmap(image.filePath, image.resourceId, -1, image.config);
		if (bitmap != null) {
			texture = new Texture(gl, bitmap, 1, 1);
			bitmap.recycle();
		}
	}

	public void setSize(float width, float height) {
		this.width = width;
		this.height = height;
		putCorners(vertexBuffer, width, height);
	}

	/** Writes the corners of a width x height quad centred on the origin, in the order above. */
	static void putCorners(FloatBuffer vertexBuffer, float width, float height) {
		vertexBuffer.put(new float[] { -width / 2f, height / 2f, 0, -width / 2f, -height / 2f, 0,
				width / 2f, -height / 2f, 0, width / 2f, height / 2f, 0 });
		vertexBuffer.position(0);
	}

	public void resetSize() {
		setSize(origWidth, origHeight);
	}

	public void setColor(int color) {
		setColor(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, Color.alpha(color) / 255f);
	}

	public void setColor(float red, float green, float blue, float alpha) {
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.alpha = alpha;
	}

	/**
	 * Texture coordinates of the four corners: the whole texture, or the first cell of the plane's texture grid.
	 */
	public float[] generateTextureCoordinates(boolean wholeTexture) {
		float u = wholeTexture ? 1f : 1f / numTexturesX;
		float v = wholeTexture ? 1f : 1f / numTexturesY;
		return new float[] { 0, 0, 0, v, u, v, u, 0 };
	}

	public void draw(GL10 gl) {
		// blending is GL_ONE, GL_ONE_MINUS_SRC_ALPHA: premultiply the colour
		gl.glColor4f(red * alpha, green * alpha, blue * alpha, alpha);
		gl.glFrontFace(GL10.GL_CCW);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);

		if (texture != null) {
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texture.buffer);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.textureId);
		}

		gl.glDrawElements(GL10.GL_TRIANGLES, indices.length, GL10.GL_UNSIGNED_SHORT, indexBuffer);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}
}
