/*
 * Subclasses define action(); setButton stores a Button in the public source field.
 */
package com.zenmevia.game;

public abstract class ButtonAction {
	public Button source;
	public void setButton(Button button) {
		this.source = button;
	}
	
	public abstract void action();
}
