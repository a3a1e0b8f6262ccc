/*
 * Grass tile that sways and moves through the field. `init` takes its sway amplitude and speed
 * from its image. `tick` turns engine time into sway angles and, while the engine is travelling,
 * moves the grass toward the viewer. On arrival it either ends the trip or respawns far away.
 * `draw` either renders the grass, pivoting at its base, or wraps it to the far end of its row
 * once it scrolls off screen. With no grass rows it hands the grass to the engine's fill drawing
 * instead.
 */
package com.fenrovo.flowers;

import javax.microedition.khronos.opengles.GL10;

public class Grass extends Plant {
	
    public FlowerEngine e;
    
    public void registerEngine(FlowerEngine engine) {
		super.registerEngine(engine);
		e = engine;
	}
    
    /**
     * The copy shares this grass's plane and moves right by whole plane widths, e.g. width 2 and
     * offset 3 add 6 to x; any failure prints the stack trace and returns null.
     */
    public Grass copyAndOffsetX(int offset) {
		try {
			Grass newGrass = e.grassClass.newInstance();
			newGrass.registerEngine(e);
			newGrass.x = x;
			newGrass.y = y;
			newGrass.z = z;
			newGrass.plane = plane;
			newGrass.x += (plane.width * offset);
			return newGrass;
		} catch(Exception ex) {
			ex.printStackTrace();
			return null;
		}
    }
    
    public void init() {
    	generateRandomPlane();
    	if(plane.image != null && plane.image instanceof FlowerImage) {
    		swayLevelX = ((FlowerImage)plane.image).swayLevelX;
    		swayLevelZ = ((FlowerImage)plane.image).swayLevelZ;
    		swaySpeed = ((FlowerImage)plane.image).swaySpeed;
    		// Jitters the speed by up to ±10%: the random term lies in [-0.5, 0.5) and is scaled
    		// by 0.2 times the speed.
    		swaySpeed += (engine.rand.nextDouble() - 0.5) * (swaySpeed * 0.2);
    	} else {
    		swayLevelX = 0;
    		swayLevelZ = 0;
    		swaySpeed = 0;
    	}
    }
    
    public void tick() {
    	super.tick();
    	// Both axes share one phase, so X and Z sway in step and differ only in amplitude.
    	swayZ = Math.sin(e.millis * swaySpeed + swayOffset) * swayLevelZ;
    	swayX = Math.sin(e.millis * swaySpeed + swayOffset) * swayLevelX;
    	if(e.travelling) {
    		z += 0.1f;
    		// z is negative and rises by 0.1 per tick; the front plant reaching the start depth
    		// ends travel for the whole engine.
    		if (frontPlant && Math.abs(z) <= Math.abs(e.startZ)) {
    			z = -Math.abs(e.startZ);
    			e.travelling = false;
    			e.travellingStopping = false;
    			e.removeCloseFlowers();
    			frontPlant = false;
    		} else if (Math.abs(z) < Math.abs(e.startZ) || !e.isVisible(this)) {
    			// respawn at the far end of the field
    			z = -(Math.abs(e.startZ) + Math.abs(e.plantMaxDistance));
    			// The random horizontal spread grows with depth, since z scales it.
    			x = e.realOffsetX + (e.rand.nextFloat() - 0.5f) * z * e.aspect * 0.415f * 2;
    			this.fade = 0;
    			this.fadeStep = 0.1f;
    		}
    	}
    }

    public void draw(GL10 gl) {
        
    	if (e.s.showGrass) {

        	if(active) {

        		if (e.s.grassRowCount > 0) {
        			if (e.isVisible(x, y, z, plane.width, plane.height)) {
            			
            			gl.glPushMatrix();
            			// Moves to the base of the plane so the rotations below pivot at its
            			// bottom edge; the later translate lifts it back by half its height.
            			gl.glTranslatef(x - e.realOffsetX, e.getPlantY(this) - plane.height * 0.5f, z);
            			
            			// Wider-than-tall screens use half the sway angle.
            			if (e.width > e.height) {
    	        			gl.glRotatef((float) (swayX * 0.5 * (e.s.swayLevel / 100d)), 1, 0, 0); 
    	        			gl.glRotatef((float) (swayZ * 0.5 * (e.s.swayLevel / 100d)), 0, 0, 1);
            			} else {
    	        			gl.glRotatef((float) (swayX * (e.s.swayLevel / 100d)), 1, 0, 0); 
    	        			gl.glRotatef((float) (swayZ * (e.s.swayLevel / 100d)), 0, 0, 1);
            			}
    	        			
    	        		gl.glTranslatef(0, plane.height * 0.5f, 0);

    	        		visible = true;
    	                plane.setColor(e.flowerColor);
    	                plane.alpha = fade;
    	                plane.draw(gl);
    	                gl.glPopMatrix();

    	        	} else {
    	        		// off screen: wrap this grass to the opposite edge of its row
            			if (e.realOffsetX < e.offsetX) {
            				if (x - e.realOffsetX < 0) {
            					Grass mostRight = (Grass) e.getMostRight(Grass.class, row);
            					if (mostRight != this) {
            						x = mostRight.x + plane.width * e.grassXDistance;
            					}
            				}
            			} else if (e.realOffsetX > e.offsetX) {
            				if (x - e.realOffsetX > 0) {
            					Grass mostLeft = (Grass) e.getMostLeft(Grass.class, row);
            					if (mostLeft != this) {
            						x = mostLeft.x - plane.width * e.grassXDistance;
            					}
            				}
            			}
    	        	}

        		} else {
        			// With no grass rows, y is recomputed each frame from depth.
        			y = engine.getY(0, z, plane) + e.singleGrassRowOffset;
                    plane.setColor(e.flowerColor);
        			e.fillDraw(gl, this);
        		}
        		
        	}

        }
    }
    
}
