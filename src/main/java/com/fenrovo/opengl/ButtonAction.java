/*
 * Base for click handlers; subclasses implement click and may use the button stored by setButton.
 */
package com.fenrovo.opengl;

public abstract class ButtonAction
{
	public Button button;
	
	public abstract void click();
	
	public void setButton(Button button)
	{
		this.button = button;
	}
}
