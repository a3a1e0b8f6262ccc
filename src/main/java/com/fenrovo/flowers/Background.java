/*
 * Draws a tinted plane behind all plants when the background setting is on; draw reruns init every
 * frame, so engine distance and horizon changes apply at once.
 */
package com.fenrovo.flowers;

import com.fenrovo.opengl.OpenGLEngine;
import com.fenrovo.opengl.Sprite;

import javax.microedition.khronos.opengles.GL10;

public class Background extends Sprite {
	
	public FlowerEngine e; // engine
	public float offset = 0;
	
	
	public void registerEngine(OpenGLEngine e){
		super.registerEngine(e);
		
		this.e = (FlowerEngine)e;
		
		
	}
	
	public void draw(GL10 gl){
		if(e.s.showBackground){
			init();
			plane.setColor(e.flowerColor);
			
			e.fillDraw(gl,this);
			
		}
	}
	public void init(){
		z = -e.startZ - Math.abs(e.plantMaxDistance) - Math.abs(e.s.backgroundDistance);
		float _z = -e.startZ - Math.abs(e.plantMaxDistance) - 100;
		// Size uses a fixed depth 100 past the farthest plant, so backgroundDistance moves the
		// plane without resizing it.
		plane.setSize(Math.abs(_z)*0.415f*1.0f*image.width,Math.abs(_z)*0.415f*1.0f*image.height);
		y = e.getY(e.horizonLevel, z, plane);
		
		if(e.farthestPlant != null) y +=  (offset*e.farthestPlant.plane.height);
		
	}

}
