/*
 * Runs a particle that waits a random delay, spawns at a random depth, rolls toward positive x
 * while bouncing and spinning, and re-arms a new delay once past the far x bound. tick drives
 * these phases, and draw renders only when no delay is pending.
 */
package com.fenrovo.desert;

import com.fenrovo.flowers.Particle;

import javax.microedition.khronos.opengles.GL10;

public class Tumbleweed extends Particle {
	public int startDelay;
	public float rot;
	public int jumpOffset;
	public float jump;
	
	public void tick(){
		super.tick();
		
		if(startDelay > 0){
			startDelay--;
			
			// create runs only on the tick where the countdown reaches zero.
			if(startDelay < 1){
				create();
			}
		}
		else {
			if(x - e.realOffsetX > e.getX(1, z,plane)){
				init();
			}
			else {
				// Bounce is |sin - 0.34| * 0.4, so it ranges from 0 to 0.536.
				jump = (float)(Math.abs(Math.sin((e.millis+jumpOffset)*0.002)-0.34)*0.4d);
				
				x += 0.05f*e.tf;
				rot -= 5.1f;
				if(rot > 360f){
					rot -= 360;
				}
				if(rot < 0){
					rot += 360;
				}
			}
		}
	}
	
	public void init(){
		startDelay = e.rand.nextInt(500);
	}
	
	public void create(){
			
		generateRandomPlane();
	
		
		
		// Depth lands between -|startZ| and -(|startZ| + |plantMaxDistance|).
		z = -(e.rand.nextFloat()*Math.abs(e.plantMaxDistance) + Math.abs(e.startZ));
		
		x = e.getX(0, z, plane) + e.realOffsetX - plane.width;
		
		jumpOffset = e.rand.nextInt(1000000);
		
	}
	
	public void draw(GL10 gl){
		if(startDelay == 0){
			gl.glPushMatrix();
			gl.glTranslatef(x - e.realOffsetX,e.getPlantY(this)+jump,z);
			gl.glRotatef(rot, 0.0f, 0.0f, 1.0f);
			
			plane.setColor(e.flowerColor);
			plane.draw(gl);
			
			gl.glPopMatrix();
			
			
		}
	}

}
