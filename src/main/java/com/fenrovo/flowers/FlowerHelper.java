/*
 * Supplies an empty default asset set for a flower scene on top of LandscapeHelper: every lookup
 * returns an empty array or null, and the no-argument image getters forward to model index 0.
 */
package com.fenrovo.flowers;

import android.content.Context;

import com.fenrovo.landscapewallpaper.LandscapeHelper;
import com.fenrovo.opengl.Image;

public class FlowerHelper extends LandscapeHelper {

	public FlowerHelper(Context context) {
		super(context);
	}
	
	public String[] getFlowerStrings() {
		return new String[0];
	}
	
	public String[] getGrassStrings() {
		return new String[0];
	}
	
	public String[] getParticleStrings() {
		return new String[0];
	}
	
	public Image[] getGrassImages(int grassModelIndex) {
		return new Image[0];
	}
	
	public Image[] getGrassImages() {
		return getGrassImages(0);
	}
	

	public String[] getBackgroundStrings() {
		return new String[0];
	}
	
	public Image[] getParticles() {
		return new Image[0];
	}
	
	/**
	 * This getter returns null rather than an empty array, as do both getParticleImages overloads
	 * and getButterflyImages, so callers must null-check before iterating.
	 */
	public Image getBackgroundImage(int i) {
		return null;
	}
	
	public Image[] getParticleImages() {
		return getParticleImages(0);
	}
	
	public Image[] getParticleImages(int i) {
		return null;
	}

	public Image[] getButterflyImages(int i) {
		return null;
	}
	
	public Image[] getFlowerImages(int flowerModelIndex) {
		return new Image[0];
	}
	
}
