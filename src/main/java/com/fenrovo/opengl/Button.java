/*
 * A clickable panel that draws one of up to three image planes: normal, highlighted while it is
 * the engine's pressed button, or checked when its checked flag is set, with any panel plane on
 * top. Constructors differ in whether images come as resource ids or prebuilt planes, and whether
 * the button hangs off a parent panel or the engine. Integer.MIN_VALUE marks an absent image or
 * id. Touches arrive through checkClick, which records a press and runs the bound action on
 * release.
 */
package com.fenrovo.opengl;

import android.graphics.Bitmap;

import javax.microedition.khronos.opengles.GL10;

public class Button extends Panel
{
	public Plane btnNormal, btnHighlighted, btnChecked;
	public ButtonAction action;
	public boolean checked;
	
	public Button(Panel parent)
	{
		super(parent);
	}
	
	public Button(GL10 gl, Panel parent, int normal, int highlighted, float width, float height, float x, float y, ButtonAction action)
	{
		super(parent);
		init(gl, null, parent, normal, highlighted, Integer.MIN_VALUE, Integer.MIN_VALUE, width, height, x, y, action);
	}
	
	public Button(GL10 gl, OpenGLEngine engine, int normal, int highlighted, float width, float height, float x, float y, ButtonAction action)
	{
		super(engine);
		init(gl, engine, null, normal, highlighted, Integer.MIN_VALUE, Integer.MIN_VALUE, width, height, x, y, action);
	}
	
	public Button(GL10 gl, Panel parent, int normal, int highlighted, int id, float width, float height, float x, float y, ButtonAction action)
	{
		super(parent);
		init(gl, null, parent, normal, highlighted, Integer.MIN_VALUE, id, width, height, x, y, action);
	}
	
	public Button(GL10 gl, Panel parent, int normal, int highlighted, int checked, int id, float width, float height, float x, float y, ButtonAction action)
	{
		super(parent);
		init(gl, null, parent, normal, highlighted, checked, id, width, height, x, y, action);
	}
	
	public Button(GL10 gl, Panel parent, Plane normal, Plane highlighted, Plane checked, int id, float width, float height, float x, float y, ButtonAction action)
	{
		super(parent);
		init(gl, null, parent, normal, highlighted, checked, id, width, height, x, y, action);
	}
	
	/**
	 * Builds a plane for each image resource given, sized to the button, then passes them to the
	 * plane version of init.
	 */
	protected void init(GL10 gl, OpenGLEngine engine, Panel parent, int normal, int highlighted, int checked, int id, float width, float height, float x, float y, ButtonAction action)
	{
		Plane btnNormal = null;
		Plane btnHighlighted = null;
		Plane btnChecked = null;
		
		if (normal > Integer.MIN_VALUE)
			btnNormal = new Plane(gl, new Image(normal, width, height, Bitmap.Config.ARGB_8888), this.engine);
		
		if (highlighted > Integer.MIN_VALUE)
			btnHighlighted = new Plane(gl, new Image(highlighted, width, height, Bitmap.Config.ARGB_8888), this.engine);
		
		if (checked > Integer.MIN_VALUE)
			btnChecked = new Plane(gl, new Image(checked, width, height, Bitmap.Config.ARGB_8888), this.engine);
		
		init(gl, engine, parent, btnNormal, btnHighlighted, btnChecked, id, width, height, x, y, action);
	}
	
	protected void init(GL10 gl, OpenGLEngine engine, Panel parent, Plane btnNormal, Plane btnHighlighted, Plane btnChecked, int id, float width, float height, float x, float y, ButtonAction action)
	{
		super.init(gl, engine, parent, id, width, height, x, y);

		this.action = action;
		// The action is told which button it belongs to, so action must not be null.
		this.action.setButton(this);
			
		this.btnNormal = btnNormal;
		this.btnHighlighted = btnHighlighted;
		this.btnChecked = btnChecked;
	}
	
	public void click()
	{
		action.click();
	}
	
	public void justDraw(GL10 gl)
	{
		// Every plane is resized to the panel's current size each frame, so later size changes
		// show up.
		if (btnNormal != null)
			btnNormal.setSize(getWidth(), getHeight());
		
		if (btnHighlighted != null)
			btnHighlighted.setSize(getWidth(), getHeight());

		if (btnChecked != null)
			btnChecked.setSize(getWidth(), getHeight());
		
		// The highlighted image wins while pressed. The checked image is drawn only when a normal
		// image also exists.
		if (this == engine.btnPressed && btnHighlighted != null)
			btnHighlighted.draw(gl);
		else
		if (btnNormal != null)
			if (checked && btnChecked != null)
				btnChecked.draw(gl);
			else
				btnNormal.draw(gl);

		if (plane != null)
			plane.draw(gl);
	}
	
	/**
	 * A click fires only when the up event lands inside the same button that took the down event,
	 * so dragging off before release cancels it. Disabled buttons ignore both phases.
	 */
	public void checkClick(float mx, float my, int phase)
	{
		if (enabled && inside(mx, my))
		{
			if (phase == OpenGLEngine.ACTION_DOWN)
			{
				engine.btnPressed = this;
			}
			else
			if (phase == OpenGLEngine.ACTION_UP)
			{
				if (engine.btnPressed == this)
					click();
			}
		}
	}
	
}
