/*
 * Arranges textured planes in a tree of panels and draws them with OpenGL ES 1.x fixed-function
 * calls. Each position, rotation, offset and scale is held twice: a current value and a dst
 * target. Every draw call first runs tick, which moves each current value a fraction `speed` of
 * the way toward its target. The root panel is placed from the engine's panelZ and aspect. Each
 * child is placed in units of half its parent's size, on top of the parent's matrix. The getters
 * rebuild the same positions without GL so that layout helpers and `inside` can hit-test screen
 * points.
 */
package com.fenrovo.opengl;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class Panel {

	/**
	 * Multiplied up the parent chain by getResX, so it scales this panel and all its descendants.
	 */
	public float resx,resy;     //individual resolution multiplier
	public float dstrelx,dstrely,dstrelz;
	public float relx,rely,relz;
	public float width, height;
	public float xrot;
	public float yrot;
	public float zrot;
	public float dstoffxarot, dstoffyarot, dstoffzarot;
	public float offxarot, offyarot, offzarot;
	public float dstoffx, dstoffy;
	public float offx, offy;
	
	public float clickMarginLeft, clickMarginRight, clickMarginTop, clickMarginBottom;

	public float dstresx, dstresy;		//target resolution multipliers
	public boolean moving;	//the panel is moving
	
	public Panel parent;
	public ArrayList<Panel> panels;

	public float dstxrot,dstyrot,dstzrot;
	public float dstwidth,dstheight;
	
	public Plane plane;
	public boolean active;
	public boolean enabled;
	public boolean visible;
	public float speed = 0.1f;

	public OpenGLEngine engine;
	
	/**
	 * Passes the Integer.MIN_VALUE sentinel so init builds no image, then adopts the given plane
	 * and copies the plane's size.
	 */
	public Panel(Panel parent, Plane plane, float relx, float rely) {
		init(null,null,parent,Integer.MIN_VALUE,0,0,relx,rely);
		this.plane = plane;
		this.width = plane.width;
		this.height = plane.height;
	}

	public Panel(GL10 gl, OpenGLEngine engine, int resId, float width, float height, float relx, float rely) {
		init(gl,engine,null,resId,width,height,relx,rely);
	}

	public Panel(GL10 gl, OpenGLEngine engine, float width, float height, float relx, float rely) {
		this(gl,engine,Integer.MIN_VALUE,width,height,relx,rely);		
	}
	
	public Panel(GL10 gl, Panel parent, int resId, float width, float height, float relx, float rely) {
		init(gl,null,parent,resId,width,height,relx,rely);
	}

	/**
	 * Skips init, so panels stays null and active, visible and enabled stay false until init is
	 * called, as PanelView does.
	 */
	public Panel(Panel parent) {
		this.parent = parent;
		engine = parent.engine;
	}

	public Panel(OpenGLEngine engine) {
		this.engine = engine;
	}
	
	/**
	 * Adding to parent.panels requires the parent to have been through init already. Any resId
	 * above Integer.MIN_VALUE builds a plane from that resource at this width and height.
	 */
	protected void init(GL10 gl, OpenGLEngine engine, Panel parent, int resId, float width, float height, float relx, float rely) {
		active = true;
		visible = true;
		enabled = true;
		panels = new ArrayList<Panel>();
		if(parent != null) {
			this.parent = parent;
			this.engine = parent.engine;
			parent.panels.add(this);
		} else {
			this.parent = null;
			this.engine = engine;
		}
		resx = 1.0f;
		resy = 1.0f;
		dstresx = 1.0f;
		dstresy = 1.0f;
		this.relx = relx;
		dstrelx = this.relx;
		this.rely = rely;
		dstrely = this.rely;
		relz = 0;
		dstrelz = 0;
		this.width = width;
		this.height = height;
		if(resId > Integer.MIN_VALUE) {
			plane = new Plane(gl,new Image(resId,this.width,this.height,Bitmap.Config.ARGB_8888),this.engine);
		}
	}
	
	/**
	 * Exponential easing: with speed 0.1, relx 0 and dstrelx 1, relx becomes 0.1, 0.19, 0.271 and
	 * so on, never exactly reaching 1. Only position and rotation set moving, once their gap
	 * exceeds speed*0.01 (0.001 at the default); offsets and resolution are eased but not checked.
	 */
	public void tick() {
		moving = false;

		relx += (dstrelx-relx)*speed;
		rely += (dstrely-rely)*speed;
		relz += (dstrelz-relz)*speed;
		
		xrot += (dstxrot-xrot)*speed;
		yrot += (dstyrot-yrot)*speed;
		zrot += (dstzrot-zrot)*speed;
		offxarot += (dstoffxarot-offxarot)*speed;
		offyarot += (dstoffyarot-offyarot)*speed;
		offzarot += (dstoffzarot-offzarot)*speed;
		offx += (dstoffx-offx)*speed;
		offy += (dstoffy-offy)*speed;

		resx += (dstresx-resx)*speed;
		resy += (dstresy-resy)*speed;
		
		if(Math.abs(relx-dstrelx)>speed*0.01f) moving = true;
		if(Math.abs(rely-dstrely)>speed*0.01f) moving = true;
		if(Math.abs(relz-dstrelz)>speed*0.01f) moving = true;
		if(Math.abs(xrot-dstxrot)>speed*0.01f) moving = true;
		if(Math.abs(yrot-dstyrot)>speed*0.01f) moving = true;
		if(Math.abs(zrot-dstzrot)>speed*0.01f) moving = true;
	}
	
	/**
	 * Order matters: ease values, set this panel's matrix, draw its plane, then draw children
	 * relative to that matrix.
	 */
	public void draw(GL10 gl) {
		if(!active) return;
		tick();

		//draw panel
		if(!active) return;
		if(!visible) return;
		
		applyTranslations(gl,plane);
		
		justDraw(gl);
		
		drawPanels(gl);
		
	}

	/**
	 * The root resets the matrix and maps relx from -1 to 1 onto the visible half-width, using
	 * scale = -panelZ*0.415. For example, panelZ -10 and relx 1 give x = 4.15*aspect. A child is
	 * offset by relx half-widths of its parent, from the parent's matrix already on the stack.
	 */
	public void applyTranslations(GL10 gl, Plane plane) {
		//for root panel, go back so that panel plane will fill whole screen
		float x,y,z;
		if(parent == null)  {
			Log.d("opengl", "applyTranslations");
			gl.glLoadIdentity();
			float scale = -engine.panelZ*0.415f;
			
			x = relx*scale*engine.aspect;
			y = rely*scale;
			z = engine.panelZ;
		} else {
			x =  parent.getWidth()*0.5f*relx;
			y =  parent.getHeight()*0.5f*rely;
			z = 0;
		}

		//drawing panel at x,y,z
		gl.glTranslatef(x + offx*getResX(), y + offy*getResY(), z + relz);
		if(xrot!=0) gl.glRotatef(xrot,1,0,0);
		if(yrot!=0) gl.glRotatef(yrot,0,1,0);
		if(zrot!=0) gl.glRotatef(zrot,0,0,1);
		// Applied after the rotations, so this offset is in the rotated frame and the panel turns
		// around a point away from its centre.
		gl.glTranslatef(offxarot,offyarot,offzarot);
		if(plane != null) plane.setSize(getWidth(),getHeight());
	}
	
	public void justDraw(GL10 gl) {
		if(plane != null) plane.draw(gl);
	}
	
	/**
	 * Push and pop keep each child's translations and rotations from carrying over to its
	 * siblings.
	 */
	public void drawPanels(GL10 gl) {
		for(Panel panel : panels) {
			gl.glPushMatrix();

			panel.draw(gl);
			
			gl.glPopMatrix();
		}
	}
	
	/**
	 * Example: resx 0.5 under a parent whose chain gives 2 returns 1.
	 */
	public float getResX() {
		if(parent != null) {
			return resx*parent.getResX();
		} else
			return resx;
	}
	
	public float getResY() {
		if(parent != null) {
			return resy*parent.getResY();
		} else
			return resy;
	}
		
	public float getZ() {
		if(parent != null) {
			return parent.getZ()+relz;
		} else
			return engine.panelZ + relz;
	}

	public float getWidth() {
		return width*getResX();
	}
	
	public float getHeight() {
		return height*getResY();
	}

	/**
	 * The visible height at panelZ is -panelZ*0.415*2 world units spread over engine.height
	 * pixels. For example, panelZ -10, width 4.15 and a 1000-pixel height give 500.
	 */
	public int getPixelWidth() {
		return (int) (width/(-engine.panelZ*0.415f*2)*engine.height);
	}
	
	public int getPixelHeight() {
		return (int) (height/(-engine.panelZ*0.415f*2)*engine.height);
	}

	
	/**
	 * Centre in world units found by summing parent positions. Rotations are not included, and
	 * offx is added unscaled here.
	 */
	public float getX() {
		if(parent != null) {
			return parent.getX()+parent.getWidth()*0.5f*relx + offx;
		} else
			return -engine.panelZ*0.415f*relx*engine.aspect + offx;
	}
	
	public float getY() {
		if(parent != null) {
			return parent.getY()+parent.getHeight()*0.5f*rely + offy;
		} else
			return -engine.panelZ*0.415f*rely + offy;
	}
	
	/**
	 * Converts a screen coordinate in half max-panel widths into the distance from this panel's
	 * centre in half parent widths. For example, x 0.5, max width 10, getX 1 and parent width 4
	 * give (2.5-1)/2 = 0.75.
	 */
	public float getRelXScreen(float x) {
		return (x*engine.getMaxPanelWidth()*0.5f-getX())/(getParentWidth()*0.5f);
	}
	
	public float getRelYScreen(float y) {
		return (y*engine.getMaxPanelHeight()*0.5f-getY())/(getParentHeight()*0.5f);
	}

	public float getScreenCoordX()
	{
		return getX()/(engine.getMaxPanelWidth()*0.5f);
	}

	public float getScreenCoordY()
	{
		return getY()/(engine.getMaxPanelHeight()*0.5f);
	}
	
	public float getParentWidth() {
		if(parent != null)
			return parent.getWidth();
		else
			return engine.getMaxPanelWidth();
	}

	public float getParentHeight() {
		if(parent != null)
			return parent.getHeight();
		else
			return engine.getMaxPanelHeight();
	}
	
	/**
	 * In relx units, half a width w is w/parent.width, so the two half-widths set the centre
	 * spacing that puts the edges side by side. For example, widths 2 and 2 in a parent of 10 give
	 * a spacing of 0.4. Needs a parent, and it jumps without easing.
	 */
	public void placeLeftOf(Panel other) {
		dstrelx = other.dstrelx - (other.width/parent.width + width/parent.width);
		relx = dstrelx;
	}
	
	public void placeBelow(Panel other) {
		dstrely = other.dstrely - (other.height/parent.height + height/parent.height);
		rely = dstrely;
	}
	
	/**
	 * Passes the point to children that are active, enabled and visible; this base class does no
	 * hit test of its own.
	 */
	public void checkClick(float x, float y, int phase) {
		if(!enabled) return;
		if(!active) return;
		if(!visible) return;
		
		for(Panel panel : panels) {
			if(!panel.active) continue;
			if(!panel.enabled) continue;
			if(!panel.visible) continue;
			
			panel.checkClick(x,y,phase);
		}
	}

	/**
	 * Uses the unscaled widths. For example, width 2 in a parent of 10 gives relx 0.8, with the
	 * right edge on the parent's edge.
	 */
	public void alignRight() {
		relx = 1.0f-width/parent.width;
		dstrelx = relx;
	}

	public void alignLeft() {
		relx = -1.0f+width/parent.width;
		dstrelx = relx;
	}

	public void alignTop() {
		rely = 1.0f-height/parent.height;
		dstrely = rely;
	}

	public void alignBottom() {
		rely = -1.0f+height/parent.height;
		dstrely = rely;
	}

	public void alignMiddle() {
		rely = 0; dstrely = 0;
	}
	
	/**
	 * Matches top edges: oth*2 equals (other.height-height)/parent.height. For example, heights 4
	 * and 2 in a parent of 10 raise rely by 0.2 over other.dstrely.
	 */
	public void alignTop(Panel other) {
		float oth = 0.5f*(other.height-height)/parent.height;
		rely = other.dstrely + oth*2;
		dstrely = other.dstrely + oth*2;
	}

	/**
	 * Unlike the other align helpers, this one uses resolution-scaled widths.
	 */
	public void alignLeft(Panel other) {
		float otw = 0.5f*(other.getWidth()-getWidth())/parent.getWidth();
		dstrelx = other.dstrelx - otw*2;
		relx = other.dstrelx - otw*2;
	}
	
	/**
	 * Maps the point into world units in the same way as the root translation. It builds the box
	 * with click margins, turns two corners about the centre by zrot degrees converted to radians,
	 * and then tests strictly inside the box spanned by those corners, so points on an edge count
	 * as outside.
	 */
	public boolean inside(float x, float y) {
		float x2 = -engine.panelZ*0.415f*engine.aspect*x;
		float y2 = y*(-engine.panelZ*0.415f);
		
		float x0 = getX()-getWidth()*0.5f;
		float y0 = getY()+getHeight()*0.5f;
		float x1 = x0+getWidth();
		float y1 = y0-getHeight();
		
		x0 -= clickMarginLeft;
		x1 += clickMarginRight;
		y0 += clickMarginTop;
		y1 -= clickMarginBottom;
		
		if(zrot != 0) {
			float dx = (float) ((x0-getX())*Math.cos(zrot*0.017453292f) - (y0-getY())*Math.sin(zrot*0.017453292f));
			float dy = (float) ((x0-getX())*Math.sin(zrot*0.017453292f) + (y0-getY())*Math.cos(zrot*0.017453292f));
			x0 = getX() + dx;
			y0 = getY() + dy;
			
			float dx1 = (float) ((x1-getX())*Math.cos(zrot*0.017453292f) - (y1-getY())*Math.sin(zrot*0.017453292f));
			float dy1 = (float) ((x1-getX())*Math.sin(zrot*0.017453292f) + (y1-getY())*Math.cos(zrot*0.017453292f));
			x1 = getX() + dx1;
			y1 = getY() + dy1;
		}
		if(x2>Math.min(x0,x1) && y2<Math.max(y0,y1) && x2<Math.max(x0,x1) && y2>Math.min(y0,y1))
			return true;
		else
			return false;
		
	}

	/**
	 * Setting both current and target makes the panel jump, with no easing.
	 */
	public void setPosition(float relx, float rely) {
		dstrelx = relx;
		dstrely = rely;
		this.relx = relx;
		this.rely = rely;
	}

	public void setPosition(Panel panel) {
		dstrelx = panel.dstrelx;
		dstrely = panel.dstrely;
		dstrelz = panel.dstrelz;
		relx = panel.relx;
		rely = panel.rely;
		relz = panel.relz;
		offx = panel.offx;
		offy = panel.offy;
		dstoffx = panel.dstoffx;
		dstoffy = panel.dstoffy;
	}

	public void setZRot(float zrot) {
		this.zrot = zrot;
		dstzrot = zrot;
	}

	public void setRelX(float relx) {
		this.relx = relx;
		dstrelx = relx;
	}

	public void setRelY(float rely) {
		this.rely = rely;
		dstrely = rely;
	}
	public void setOffX(float offx) {
		dstoffx = offx;
			this.offx = offx;
	}

	public void setOffY(float offy) {
		dstoffy = offy;
			this.offy = offy;
	}
	
	public void setClickMargin(float size) {
		clickMarginLeft = size;
		clickMarginRight = size;
		clickMarginTop = size;
		clickMarginBottom = size;

	}
	
}
