/*
 * Adds a depth band and sway settings to an Image, set by one of three constructors that chain to
 * Image; the two shorter ones leave startZ and endZ at 0.
 */
package com.fenrovo.flowers;

import android.graphics.Bitmap;

import com.fenrovo.opengl.Image;

public class FlowerImage extends Image {
	public float startZ, endZ;
	public double swayLevelX, swayLevelZ, swaySpeed;
	
	/**
	 * The sway arguments come Z before X, the reverse of the field declaration order; weight is
	 * fixed at 1 and power-of-two sizing is on.
	 */
	public FlowerImage(int resourceID, float size, float sizeMin, Bitmap.Config bitmapConfig, double swayLevelZ, double swayLevelX, double swaySpeed) {
		super(resourceID, size, sizeMin, bitmapConfig, true);
		this.weight = 1;
		this.swayLevelX = swayLevelX;
		this.swayLevelZ = swayLevelZ;
		this.swaySpeed = swaySpeed;
	}		
	
	public FlowerImage(int resourceID, int weight, float size, float sizeMin, Bitmap.Config bitmapConfig, boolean usePow2, double swayLevelZ, double swayLevelX, double swaySpeed) {
		super(resourceID, size, sizeMin, bitmapConfig, usePow2);
		this.weight = weight;
		this.swayLevelX = swayLevelX;
		this.swayLevelZ = swayLevelZ;
		this.swaySpeed = swaySpeed;
	}
	
	public FlowerImage(int resourceID, int weight, float startZ, float endZ, float size, float sizeMin, Bitmap.Config bitmapConfig, boolean usePow2, double swayLevelZ, double swayLevelX, double swaySpeed) {
		super(resourceID, size, sizeMin, bitmapConfig, usePow2);

		// Depths are stored as magnitudes, so startZ -2.5 and endZ -8 become 2.5 and 8, and the
		// given order is kept.
		this.startZ = Math.abs(startZ); 
		this.endZ = Math.abs(endZ);
		this.weight = weight;
		this.swayLevelX = swayLevelX;
		this.swayLevelZ = swayLevelZ;
		this.swaySpeed = swaySpeed;
	}
	
}
