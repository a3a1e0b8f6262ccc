/*
 * Shows a clipped, semi-transparent panel of Buttons whose content can be scrolled up by scrollY.
 * A touch runs onActionDown, then any number of scroll calls and a stopScrolling, then onActionUp.
 * The state shared by these calls is pressed, scrolled and scrollY. Touch points are turned into
 * content coordinates by subtracting the window's corner and adding scrollY. A button's action
 * fires only if the finger lifts on the same button it went down on and did not scroll in between.
 */
package com.zenmevia.game;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;

/**
 * A scrollable pop-up of GameView holding Buttons, placed relative to its top left corner.
 */
public class Window
{
  public boolean active;
  public ArrayList<Button> buttons = new ArrayList<Button>();
  
  private float left, top, width, height;
  /**
   * How far the content is moved up, kept between 0 and the content height minus the window
   * height.
   */
  private float scrollY;
  private boolean scrolled;
  /**
   * The button hit on down; it is cleared on up or when that touch scrolled.
   */
  private Button pressed;
  private Paint paint = new Paint();
  
  public Window(float left, float top, float width, float height)
  {
    this.left = left;
    this.top = top;
    this.width = width;
    this.height = height;
    // Black at alpha 220 of 255.
    paint.setColor(Color.argb(220, 0, 0, 0));
  }
  
  public float getWindowLeft()
  {
    return left;
  }
  
  public float getWindowTop()
  {
    return top;
  }
  
  public float getWindowWidth()
  {
    return width;
  }
  
  public float getWindowHeight()
  {
    return height;
  }
  
  public void draw(Canvas canvas)
  {
    canvas.save();
    // The clip keeps buttons scrolled past an edge from being drawn outside the panel; restore
    // undoes it.
    canvas.clipRect(left, top, left + width, top + height);
    canvas.drawRect(left, top, left + width, top + height, paint);
    for (Button b : buttons)
    {
      // Buttons are drawn with their origin moved up by scrollY.
      if (b.isActive())
        b.draw(canvas, left, top - scrollY);
    }
    canvas.restore();
  }
  
  /** Moves the content by dy, keeping it within the window's height. */
  public void scroll(float dy)
  {
    float contentHeight = 0;
    // The content height is the lowest bottom edge of any button, margins included.
    for (Button b : buttons)
      contentHeight = Math.max(contentHeight, b.getY() + b.getMarginTop() + b.getHeight() + b.getMarginBottom());
    
    // For example, with content height 500, window height 300, scrollY 250 and dy 100, the result
    // is min(350, 200) = 200. When the content is shorter than the window, max keeps scrollY at 0.
    scrollY = Math.max(0, Math.min(scrollY + dy, contentHeight - height));
    scrolled = true;
  }
  
  /** A finger that scrolled the content presses no button. */
  public void stopScrolling()
  {
    // This only has an effect after a scroll since the last onActionDown, which resets scrolled.
    if (scrolled && pressed != null)
    {
      pressed.setHighlighted(false);
      pressed = null;
    }
    scrolled = false;
  }
  
  public void onActionDown(float x, float y)
  {
    scrolled = false;
    pressed = getButton(x, y);
    if (pressed != null)
      pressed.setHighlighted(true);
  }
  
  public void onActionUp(float x, float y)
  {
    if (pressed != null)
    {
      pressed.setHighlighted(false);
      // The action needs the lift point to hit the same button and that button to have an action.
      if (getButton(x, y) == pressed && pressed.action != null)
        pressed.action.action();
    }
    pressed = null;
  }
  
  private Button getButton(float x, float y)
  {
    // The first button in list order that reports a hit wins. For example, with left 100, top 50
    // and scrollY 20, a touch at (150, 100) is tested as (50, 70).
    for (Button b : buttons)
      if (b.active(x - left, y - top + scrollY))
        return b;
    return null;
  }
}
