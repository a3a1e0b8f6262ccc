/*
 * Drifting particle that moves in a straight line toward the viewer. `init` picks a random start
 * point and aims at a random point at z = -1, giving a direction of length 0.03 that `tick` scales
 * by `tf`. A particle that passes `-startZ * 0.5` restarts at depth -35. One that leaves the view
 * while the offset changes is shifted sideways. `draw` swings it around a point 0.7 above it and
 * fades it by depth.
 */
package com.fenrovo.flowers;

import com.fenrovo.opengl.OpenGLEngine;
import com.fenrovo.opengl.Sprite;
import com.zenmevia.game.Util;

import javax.microedition.khronos.opengles.GL10;

public class Particle extends Sprite {

    public FlowerEngine e;
    public double sway;
    public long swayOffset;
    public double swaySpeed;
    public double xBaseDir, yBaseDir, zBaseDir;
    public double xDir, yDir, zDir;

    public void registerEngine(OpenGLEngine engine) {
        super.registerEngine(engine);
        e = (FlowerEngine) super.engine;
    }
    
    public void tick() {
    	super.tick();
    	sway = Math.sin(((double) e.millis + swayOffset) * swaySpeed);
    	x += xBaseDir * e.tf;
    	y += yBaseDir * e.tf;
    	z += zBaseDir * e.tf;
    	if (z > -e.startZ * 0.5f) {
    		init(-35);
    	} else if (!e.isVisible(this)){
    		x -= Math.signum(e.realOffsetX - e.lastOffsetX) * (z * e.aspect);
    	}
    }
    
    public void initDir() {
    }
    
    /**
     * Lowers y by a random part of its height above the plant level, e.g. y 5 and plant y 2 give a
     * y in (2, 5].
     */
    public void offset() {
    	float flowerY = e.getPlantY(z);
    	float delta = y - flowerY;
    	float r = e.rand.nextFloat() * delta;
    	y -= r;
    }

    public void init() {
    	init(0);
    }
    
    public void init(float z) {
    	generateRandomPlane();
    	this.z = z;
    	// A z of 0 means pick a depth: nextFloat in [0, 1) gives z in (-23, -3].
    	if(this.z == 0) this.z = (e.rand.nextFloat() * -20) - 3;
    	x = e.realOffsetX + e.getX(e.rand.nextFloat(), this.z, 0);
    	y = e.getY(e.rand.nextFloat() * 0.3f + 0.4f, this.z, 0);
    	
    	float toX = e.realOffsetX + e.getX(e.rand.nextFloat(), -1, 0);
    	float toY = e.getY(e.rand.nextFloat() * 0.5f + 0.4f, -1, 0);
    	float toZ = -1;
    	// Dividing by r makes a unit vector toward the target, which the next lines scale to
    	// length 0.03.
    	float r = Util.dist(x, y, this.z, toX, toY, toZ);
    	
    	xBaseDir = (toX - x) / r;
    	yBaseDir = (toY - y) / r;
    	zBaseDir = (toZ - this.z) / r;
    	xBaseDir *= 0.03f;
    	yBaseDir *= 0.03f;
    	zBaseDir *= 0.03f;
    	
    	swayOffset = e.rand.nextInt(1000000);
    	// swaySpeed lies in [0.001, 0.002).
    	swaySpeed = (e.rand.nextDouble() * 0.001) + 0.001;
    	
    }
    
    public void draw(GL10 gl) {
    	gl.glPushMatrix();
    	gl.glTranslatef(x - e.realOffsetX, y + 0.7f, z);
    	gl.glRotatef((float) (sway * 20f), 0, 0, 1);
    	gl.glTranslatef(0, -0.7f, 0);
        plane.setColor(e.flowerColor);
        // Alpha comes from where -z falls between `startZ * 0.6` and `startZ * 0.5`.
        plane.alpha = Util.invertedRangePercent(-z, e.startZ * 0.6f, e.startZ * 0.5f);
        plane.draw(gl);
        gl.glPopMatrix();
    }

}
