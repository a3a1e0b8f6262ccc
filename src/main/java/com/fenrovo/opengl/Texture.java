/*
 * Creates OpenGL ES 1.x 2D textures, either from Android bitmaps or as blank RGBA images, and
 * builds the float buffer of texture coordinates used to draw them. Every constructor generates
 * and binds a new texture name with linear filtering and edge clamping before any pixels are
 * uploaded. The upload steps write into whichever texture is bound, so they depend on that bind
 * having just happened. Bitmaps are uploaded either through GLUtils or by converting ARGB ints to
 * RGBA bytes by hand. Coordinates come either from a caller's array or from a grid of equal sprite
 * cells.
 */
package com.fenrovo.opengl;

import android.graphics.Bitmap;
import android.opengl.GLUtils;
import android.os.SystemClock;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Texture {

	/**
	 * Name returned by glGenTextures. It stays -1 until setTextureParams runs, and each load call
	 * replaces it with a newly generated name.
	 */
	public int textureId = -1;
	/**
	 * Texture coordinates as floats, two per vertex. The constructors that take no grid or array
	 * leave it null.
	 */
	public FloatBuffer buffer;

	/**
	 * Add a texture
	 * 
	 * @param gl
	 * @param numTexturesX
	 *            number of sprites in one line of the texture
	 * @param numTexturesY
	 *            number of lines with sprites
	 */
	public Texture(GL10 gl, Bitmap bitmap, int numTexturesX, int numTexturesY) {
		setTextureCoordinates(numTexturesX, numTexturesY);
		loadGLTexture(gl, bitmap);
	}
	public Texture(GL10 gl, Bitmap bitmap, float[] texture) {
		setTextureCoordinates(texture);
		loadGLTexture(gl, bitmap);
	}
	/**
	 * When loadWithOpengl is false, myTexImage2D converts the pixels instead of GLUtils.
	 */
	public Texture(GL10 gl, Bitmap bitmap, boolean loadWithOpengl) {
		loadGLTexture(gl, bitmap, loadWithOpengl);
	}
	public Texture(GL10 gl, Bitmap bitmap) {
		loadGLTexture(gl, bitmap, true);
	}
	/**
	 * Allocates a width by height RGBA texture of zero bytes and sets no coordinates.
	 */
	public Texture(GL10 gl, int width, int height) {
		setTextureParams(gl);
		emptyTexture(gl, width, height);
	}

	public void setTextureCoordinates(float[] texture) {

		// Uses a direct buffer in native byte order with 4 bytes per float so GL can read it
		// through a pointer call. The position is reset so reads start at the first coordinate.
		ByteBuffer tbb = ByteBuffer.allocateDirect(texture.length * 4);
		tbb.order(ByteOrder.nativeOrder());
		buffer = tbb.asFloatBuffer();
		buffer.put(texture);
		buffer.position(0);

	}

	public void setTextureCoordinates(int numTexturesX, int numTexturesY) {
		// Each cell takes eight floats, the corners (u0,v0), (u0,v1), (u1,v1), (u1,v0), where u0 =
		// xPos/numTexturesX, u1 = u0 + 1/numTexturesX, and v follows the same rule. Cells are
		// stored row by row. In a 2 by 1 grid, cell xPos 1 gets 0.5,0, 0.5,1, 1,1, 1,0.
		float[] textureBase = new float[numTexturesX * numTexturesY * 8];
		for (int yPos = 0; yPos < numTexturesY; yPos++) {
			for (int xPos = 0; xPos < numTexturesX; xPos++) {
				int offset = yPos * numTexturesX * 8 + xPos * 8;
				textureBase[offset + 0] = xPos * (1.0f / numTexturesX);
				textureBase[offset + 1] = yPos * (1.0f / numTexturesY);
				textureBase[offset + 2] = xPos * (1.0f / numTexturesX);
				textureBase[offset + 3] = yPos * (1.0f / numTexturesY)
						+ (1.0f / numTexturesY);
				textureBase[offset + 4] = xPos * (1.0f / numTexturesX)
						+ (1.0f / numTexturesX);
				textureBase[offset + 5] = yPos * (1.0f / numTexturesY)
						+ (1.0f / numTexturesY);
				textureBase[offset + 6] = xPos * (1.0f / numTexturesX)
						+ (1.0f / numTexturesX);
				textureBase[offset + 7] = yPos * (1.0f / numTexturesY);
			}
		}
		setTextureCoordinates(textureBase);
	}

	public void loadGLTexture(GL10 gl, Bitmap bitmapOriginal) {
		loadGLTexture(gl, bitmapOriginal, true);
	}

	public void loadGLTexture(GL10 gl, Bitmap bitmap, boolean loadWithOpengl) {

		// The texture name is generated and bound before the null and recycled checks, so those
		// early returns still leave a new bound texture with no image.
		setTextureParams(gl);

		if (bitmap == null) {
			return;
		}
		if (bitmap.isRecycled()) {
			return;
		}
		if (loadWithOpengl) {
			// using android opengl function
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		} else {
			long start = SystemClock.uptimeMillis();
			myTexImage2D(gl, bitmap);
			long time = SystemClock.uptimeMillis() - start;
			Log.d("gl", "total loading time " + time);

			Log.d("gl", "texture does not use premultiplied alpha");

		}
		Log.d("gl", "texture added bitmap: " + bitmap.getWidth() + "x"
				+ bitmap.getHeight());

		Log.d("gl", "texture bitmap format: " +GLUtils.getInternalFormat(bitmap));
		
		

	}

	private void setTextureParams(GL10 gl) {

		int[] textures = new int[1];
		// Generate one texture pointer...
		gl.glGenTextures(1, textures, 0);
		// ...and bind it to our array

		textureId = textures[0];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);

		// create linear filtered texture
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
		GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
				GL10.GL_LINEAR);

		// clamp texture coordinates to the edge
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

	}

	private void myTexImage2D(GL10 gl, Bitmap bitmap) {

		int[] pixelsInt = extractPixels(bitmap);
		
		
		long allocation_before=SystemClock.uptimeMillis();
		byte[] pixels=new byte[pixelsInt.length*4]; // 4 bytes per pixel: r, g, b, a
		long allocation_after=SystemClock.uptimeMillis();
		long allocation_time=allocation_after-allocation_before;
		Log.d("gl", "allocation took: " + allocation_time);
		
		int pixel_index=0;
		// Android packs each pixel as one ARGB int. This loop reorders it into R, G, B, A bytes as
		// GL_RGBA expects, so 0x80FF0000 becomes 0xFF, 0x00, 0x00, 0x80.
		for (int i=0;i<pixelsInt.length;i++){
		  int val=pixelsInt[i];
		  
		  pixels[pixel_index++] = (byte) ((val >> 16) & 0xFF);
	      pixels[pixel_index++] = (byte) ((val >> 8) & 0xFF);
	      pixels[pixel_index++] = (byte) (val & 0xFF);
	      
	      // The shift is signed, so an alpha above 127 gives a negative int. The byte cast keeps
	      // only the low 8 bits, which are the alpha.
	      int a=  val >> 24;
	      pixels[pixel_index++] = (byte) a;
		}
		
		
		
		ByteBuffer pixelBuffer = ByteBuffer.wrap(pixels);
		long gl_before=SystemClock.uptimeMillis();
		
		int level = 0;
		int border = 0;
		int internalFormat = GL10.GL_RGBA;
		int format = GL10.GL_RGBA;
		int type = GL10.GL_UNSIGNED_BYTE; // for each channel 1 Byte
		
        // Uploads into the texture bound by setTextureParams, reading width*height pixels of 4
        // bytes each in the row order getPixels returned.
        gl.glTexImage2D(GL10.GL_TEXTURE_2D, level, internalFormat,bitmap.getWidth(), bitmap.getHeight(), border, format, type, pixelBuffer);
       
        long gl_after=SystemClock.uptimeMillis();
        Log.d("gl", "glTexImage2d took: " + (gl_after-gl_before));
		
	}

	private void emptyTexture(GL10 gl, int width, int height) {
		// A heap ByteBuffer starts zero-filled, so every texel begins as zero in all four
		// channels.
		ByteBuffer pixelBuffer = ByteBuffer.allocate(width * height * 4);
		int level = 0; // base image
		int border = 0; // no border
		int format = GL10.GL_RGBA;

		/*
		 * List of formats and types:
		 * GL_RGB,GL_UNSIGNED_BYTE,   GL_RGB,GL_UNSIGNED_SHORT_5_6_5
		 * GL_RGB,GL_UNSIGNED_BYTE,   GL_RGB,GL_UNSIGNED_BYTE
		 * GL_RGBA,GL_UNSIGNED_BYTE,  GL_RGBA,GL_UNSIGNED_SHORT_4_4_4_4
		 * GL_RGBA,GL_UNSIGNED_BYTE,  GL_RGBA,GL_UNSIGNED_BYTE
		 * GL_ALPHA,GL_UNSIGNED_BYTE, GL_ALPHA,GL_UNSIGNED_BYTE
		 * GL_LUMINANCE,GL_UNSIGNED_BYTE, GL_LUMINANCE,GL_UNSIGNED_BYTE
		 * GL_DEPTH_COMPONENT,GL_UNSIGNED_SHORT, GL_DEPTH_COMPONENT,GL_UNSIGNED_SHORT 
		 * GL_DEPTH_COMPONENT,GL_UNSIGNED_INT,	GL_DEPTH_COMPONENT,GL_UNSIGNED_INT
		 */
		int internalFormat = format;
		int type = GL10.GL_UNSIGNED_BYTE; // for each channel 1 Byte
		
		// Writes to the texture that the constructor bound just before this call.
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, level, internalFormat, width, height,
				border, format, type, pixelBuffer);
		pixelBuffer.clear();
	}

	public static int[] extractPixels(Bitmap bm) {
		int w = bm.getWidth();
		int h = bm.getHeight();

		int[] pixels = new int[w * h];
		// The stride equals the width, so rows are packed back to back with no padding.
		bm.getPixels(pixels, 0, w, 0, 0, w, h);

		return pixels;
	}
}
