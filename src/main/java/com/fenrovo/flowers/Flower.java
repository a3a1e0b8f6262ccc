/*
 * Animates and draws one swaying plant and recycles plants that leave view. init picks a random
 * image whose depth range fits the plant's z and copies its sway settings; tick advances the
 * slide, sway and travel state; draw positions and rotates the plane, and moves it to the far side
 * of its row or view when it is off screen. registerEngine must run before init, since init reads
 * the engine.
 */
package com.fenrovo.flowers;

import javax.microedition.khronos.opengles.GL10;

public class Flower extends Plant {
	public FlowerEngine e;
	public float slide;
	public float slideDir;
	public float yOffset;
	
	public void registerEngine(FlowerEngine e){
		super.registerEngine(e);
		this.e = e;
		
	}
	
	
	public void init(){
		generateRandomPlane();
		
		if(plane != null){
			
	
			// pick another image until its depth range fits the plant's current depth
			while(plane.image != null && plane.image instanceof FlowerImage && z < 0 && ((FlowerImage)plane.image).endZ > ((FlowerImage)plane.image).startZ && (((FlowerImage)plane.image).startZ * e.getMaxDistance() > -z - e.startZ || ((FlowerImage)plane.image).endZ * e.getMaxDistance() < -z - e.startZ)){
				generateRandomPlane();
			}
			
			
			if(plane.image != null && plane.image instanceof FlowerImage){
		
				
				swayLevelX = ((FlowerImage)plane.image).swayLevelX;
				swayLevelZ = ((FlowerImage)plane.image).swayLevelZ;
				swaySpeed = ((FlowerImage)plane.image).swaySpeed;
				// Jitters the speed by up to 10% either way, e.g. 0.002 lands between 0.0019 and
				// 0.0021, so flowers with the same image do not sway in lockstep.
				swaySpeed = swaySpeed + ((e.rand.nextDouble()-0.5)*(swaySpeed*0.2));
			}
			else {
				swayLevelX = 30;
				swayLevelZ = 10;
				swaySpeed = 0.002;
			}
		}
	}
	
	public void tick(){
		super.tick();
		if(slideDir != 0){
			// slideDir is a signed rate per frame-time unit; the slide clamps and stops once it
			// reaches 0 or 1.
			slide = slide + slideDir*e.tf;
			if(slideDir > 0 && slide >= 1){
				slide = 1;
				slideDir = 0;
			}
			else if(slideDir < 0 && slide <= 0){
				slide = 0;
				slideDir = 0;
			}
		}
		
		swayZ = Math.sin((e.millis*swaySpeed + swayOffset)) * swayLevelZ;
		swayX = Math.sin((e.millis*swaySpeed + swayOffset)) * swayLevelX;
		
		if(e.travelling){
			// While travelling, every plant moves 0.1 closer per tick; the front plant reaching
			// startZ ends the journey and notifies the engine.
			z = z + 0.1f;
			if(frontPlant && Math.abs(z) <= Math.abs(e.startZ)){
				
				
				z = -Math.abs(e.startZ);
				e.travelling = false;
				e.travellingStopping = false;
				
				e.removeCloseFlowers();
				frontPlant = false;
				e.travellingStopped();
			}
			else if(Math.abs(z) >= Math.abs(e.startZ) && e.isVisible(this)){
				// still in range and visible: keep the plant where it is
				
			}
			else {
				
				// Plants that passed the camera or left view respawn at the farthest depth, with a
				// random x across the view width there, and fade in again from zero.
				z = -(Math.abs(e.startZ) + Math.abs(e.plantMaxDistance));
				x = e.realOffsetX + (e.rand.nextFloat()-0.5f)*(z)*e.aspect*0.415f*2;
				
				fade = 0;
				fadeStep = 0.1f;
				
			}
		}
	}
	
	public void draw(GL10 gl){
		
		// Don't draw if the plant is no longer 'active'
		if(active == false) return;
		
		
		
		gl.glPushMatrix();
	
		
		gl.glTranslatef(x-e.realOffsetX,(e.getFlowerY(this)+ slide*(e.flowerSlideFactor-plane.height*0.5f))+(yOffset*plane.height)-plane.height*0.5f,z);
		// Landscape screens sway at half the angle.
		if(e.width > e.height){
			gl.glRotatef((float)(swayX*0.5*(e.s.swayLevel/100.0)), 1.0f, 0.0f, 0.0f);
			gl.glRotatef((float)(swayZ*0.5*(e.s.swayLevel/100.0)), 0.0f, 0.0f, 1.0f);
		}
		else {
			gl.glRotatef((float)(swayX*(e.s.swayLevel/100.0)), 1.0f, 0.0f, 0.0f);
			gl.glRotatef((float)(swayZ*(e.s.swayLevel/100.0)), 0.0f, 0.0f, 1.0f);
		}
	
		
		// The rotations above come before this lift, so the plane pivots about its base.
		gl.glTranslatef(0,plane.height*0.5f,0);
		
		
		// LOOP FLOWERS VERSION
		if(e.s.randomFlowerOrder == false){
			
		
				if(e.isVisible(x,y,z,plane.width*1.5f,plane.height) == true){
					visible = true;
					plane.setColor(e.flowerColor);
					plane.alpha = fade;
					plane.draw(gl);
				}
				else {
					// Once the view has scrolled past an invisible flower, it jumps beyond the far
					// end of its row; fill mode spaces by image width, otherwise spacing grows
					// with depth.
					if(e.flowerFillScreen){
						if(e.realOffsetX < e.offsetX){
							if(x - e.realOffsetX < 0){
								Flower mostRight = e.getMostRight(row);
								if(mostRight != this) x = mostRight.x + plane.width*e.plantXDistance;	
							}
							
						}
						else if(e.realOffsetX > e.offsetX){
							if(x - e.realOffsetX > 0){
								Flower mostLeft = e.getMostLeft(row);
								if(mostLeft != this) x = mostLeft.x - plane.width*e.plantXDistance;
							}
							
						}
						
						
					}
					else {
							if(e.realOffsetX < e.offsetX){
								if(x - e.realOffsetX < 0){
									Flower mostRight = e.getMostRight(row);
									if(mostRight != this) x = mostRight.x + (e.plantXDistance * -z);	
								}
								
							}
							else if(e.realOffsetX > e.offsetX){
								if(x - e.realOffsetX > 0){
									Flower mostLeft = e.getMostLeft(row);
									if(mostLeft != this) x = mostLeft.x - (e.plantXDistance * -z);
								}
								
							}
					
				}
			
			}
		}
		else {
			//RANDOM_FLOWER_ORDER VERSION
			if(e.isVisible(x,y,z,2*plane.width,plane.height) == true){
				visible = true;
				plane.setColor(e.flowerColor);
				plane.alpha = fade;
				plane.draw(gl);
			}
			else {
				if(!e.travelling){
					if(e.realOffsetX < e.offsetX){
						// The flower is placed just outside the right edge when realOffsetX is
						// below offsetX, otherwise just outside the left edge.
						x = e.realOffsetX + (Math.abs(z))*e.aspect*0.415f + plane.width;
					}
					else {
						x = e.realOffsetX - (Math.abs(z))*e.aspect*0.415f - plane.width;
					}
				}
			}
		}
		
		gl.glPopMatrix();
		
	}
}
