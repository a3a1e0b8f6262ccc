/*
 * Simulates a butterfly particle. init picks a plane, speed cap, heading, depth and height. tick
 * drifts the heading randomly, moves by e.tf, respawns via init when hidden or too deep, and
 * advances a sine wing cycle. draw turns the body along its xz heading and draws the plane twice
 * as mirrored wings.
 */
package com.fenrovo.flowers;

import com.zenmevia.game.Util;

import javax.microedition.khronos.opengles.GL10;

public class Butterfly extends Particle {
	public double counter;
	public double realWingAngle;
	public double prevWingAngle;
	public double wingAngle;
	public double wingSpeed;
	public double maxFlapDeg;
	private float MAX_SPEED = 0.019f;
	
	public Butterfly(FlowerEngine e){
		super();
		this.registerEngine(e);
		wingAngle = 0;
		init();
	
	}
	
	
	
	public void init(){
		generateRandomPlane();
		
		// The speed cap scales with plane size, e.g. width 0.5 gives 0.07 per e.tf unit.
		MAX_SPEED = plane.width*0.14f;
		
		setDir();
		
		z = -e.rand.nextFloat()*(e.butterflyFarZ - e.butterflyNearZ) - e.butterflyNearZ;
		
		// With negative zDir it heads deeper, so it starts at the side edge its xDir leads away
		// from; otherwise it starts at the far depth at a random x.
		if(zDir < 0){
			if(xDir > 0){
				x = e.getX(0, z,0);
			}
			else {
				x = e.getX(1, z,0);
			}
		}
		else {
			z = -e.butterflyFarZ;
			x = e.getX(e.rand.nextFloat(), z,0);
		}
		
		
		// Adding realOffsetX puts x in the frame tick moves in; draw subtracts it back.
		x = e.realOffsetX + x;
		
		y = e.rand.nextFloat()*2f + 0.5f;
		newWingFlap();
		
	}
	
	
	public void tick(){
		if(e.rand.nextFloat() > 0.5f) changeDir();
		x = (float)(x + xDir*e.tf);
		y = (float)(y + yDir*e.tf);
		z = (float)(z + zDir*e.tf);
		
		if(!e.isVisible(this) || -z > e.butterflyFarZ){
			init();
			
		}
		if(y < 0.3f){
			y = 0.3f;
			changeDir();
		}
			
		
		counter += wingSpeed*e.tf;
		prevWingAngle = realWingAngle;
		realWingAngle = Math.sin(counter);
		
		
		
		wingAngle = Math.abs(realWingAngle);
		
		// Fresh flap values are drawn once per cycle, when the sine turns negative.
		if(realWingAngle < 0 && prevWingAngle > 0){
			newWingFlap();
		}

	}
	
	public void setDir(){
		zDir = e.rand.nextFloat()*MAX_SPEED;
		xDir = e.rand.nextFloat()*MAX_SPEED;
		
		if(e.rand.nextBoolean()) zDir = -zDir;
		if(e.rand.nextBoolean()) xDir = -xDir;
	}
	
	public void changeDir(){
		// Each nudge is uniform within ±0.15 of the cap; x and z are then clamped to ±cap and y to
		// ±half cap.
		xDir += e.rand.nextFloat()*(MAX_SPEED*0.3f) - MAX_SPEED*0.15f;
		zDir += e.rand.nextFloat()*(MAX_SPEED*0.3f) - MAX_SPEED*0.15f;
		yDir += e.rand.nextFloat()*(0.3f*MAX_SPEED) - MAX_SPEED*0.15f;
		
		if(zDir < -MAX_SPEED) zDir = -MAX_SPEED;
		if(zDir > MAX_SPEED) zDir = MAX_SPEED;
		if(xDir < -MAX_SPEED) xDir = -MAX_SPEED;
		if(xDir > MAX_SPEED) xDir = MAX_SPEED;
		
		if(yDir > MAX_SPEED*0.5f) yDir = MAX_SPEED*0.5f;
		if(yDir < -MAX_SPEED*0.5f) yDir = -MAX_SPEED*0.5f;
		
		// If horizontal speed nearly vanishes, a new random heading replaces it.
		if(Math.abs(xDir) + Math.abs(zDir) < 0.01f){
			setDir();
		}
	}
	
	public void newWingFlap(){
		// Amplitude is 140 to 180 degrees; phase step is 0.13 to 0.19 radians per e.tf unit.
		maxFlapDeg = e.rand.nextDouble()*40 + 140;
		wingSpeed = e.rand.nextDouble()*0.06 + 0.13;
	}

	
	
	public void draw(GL10 gl){
		
		// Heading in degrees, measured from +z toward +x.
		double direction = Math.atan2(xDir, zDir)*(180/Math.PI);
		
		plane.setColor(e.flowerColor);
		plane.alpha = Util.invertedRangePercent(-z, e.butterflyNearZ*0.6f, e.butterflyNearZ);
		plane.alpha = Util.invertedRangePercent(-z, e.butterflyFarZ*0.7f, e.butterflyFarZ);
		
		

		
		gl.glPushMatrix();
		
		gl.glTranslatef(x - e.realOffsetX,e.getPlantY(z)+y,z);
		gl.glRotatef(90, 0.0f, 0.0f, 1.0f);
		gl.glRotatef((float)(direction+90), 1.0f, 0.0f, 0.0f);
		
		
		
		
		// The inner push/pop lets the second wing start from the body transform; wing order
		// follows the sign of xDir.
		gl.glPushMatrix();
		if(xDir > 0){
			gl.glRotatef((float)(wingAngle*maxFlapDeg), 0.0f, 1.0f, 0.0f);
			// A half-width shift makes the wing hinge at its edge.
			gl.glTranslatef(-plane.width*0.5f,0.0f,0.0f);
			
			plane.draw(gl);
			
			gl.glPopMatrix();
			
			gl.glRotatef((float)(360 - wingAngle*maxFlapDeg), 0.0f, 1.0f, 0.0f);		
			gl.glTranslatef(-plane.width*0.5f,0.0f,0.0f);
			
			plane.draw(gl);
		}
		else {
			gl.glRotatef((float)(360 - wingAngle*maxFlapDeg), 0.0f, 1.0f, 0.0f);		
			gl.glTranslatef(-plane.width*0.5f,0.0f,0.0f);
			
			plane.draw(gl);
			
			gl.glPopMatrix();
			gl.glRotatef((float)(wingAngle*maxFlapDeg), 0.0f, 1.0f, 0.0f);
			gl.glTranslatef(-plane.width*0.5f,0.0f,0.0f);
			
			plane.draw(gl);
		}
		
		gl.glPopMatrix();
	}
	
	
	

}
