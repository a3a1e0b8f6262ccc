/*
 * GameView is a SurfaceView that draws UI buttons and pop-up windows and turns raw touches into
 * per-event flags and commands. It also keeps a zoomable, pannable viewport (vpLeft, vpTop,
 * vpWidth, vpHeight, zoomFactor) and converts between screen and world coordinates. onTouchEvent
 * clears its flags at the start of each event, and then records the results: command,
 * screenTapped, swipe, closedWindow, exitOnTouch, plus the touch deltas that onZoom and onPan
 * read. Surface creation sets the screen size and a full-screen viewport on first use, then calls
 * the init() hook and starts the game thread's init.
 */
package com.zenmevia.game;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

public class GameView extends SurfaceView implements SurfaceHolder.Callback
{
  public boolean ready;
  protected GameThread gt;
  protected SurfaceHolder holder;
  public int width;
  public int height;
  protected ArrayList<Button> components;
  protected ArrayList<Window> windows;
  /**
   * Button that got the last ACTION_DOWN; a command fires only if ACTION_UP lands on this same
   * button.
   */
  public Button lastTouchedText;
  /**
   * Window receiving the current drag; it gets scroll and up events until ACTION_UP clears it.
   */
  public Window lastTouchedWindow;
  protected int lastX;
  protected int lastY;
  /**
   * Movement since the previous MOVE event, used by onPan and for swipe detection.
   */
  protected int deltaX;
  protected int deltaY;
  
  protected int action;
  
  protected Canvas canvas;
  
  public Paint paint = new Paint();
  
  public float lastPinchDistance;
  public float currentPinchDistance;
  public boolean zoom;
  
  public float vpLeft;
  public float vpTop;
  public float vpWidth;
  public float vpHeight;
  
  public float zoomFactor = 1;
  
  /**
   * Command of the button released on in the latest event, or 0 if none.
   */
  protected int command;
  
  public boolean screenTapped;
  
  /**
   * Uptime in milliseconds of the last window close; touches are ignored for 500 ms after it.
   */
  public long lastWindowCloseTime;
  
  public long lastTouchTime;
  
  public boolean closedWindow;
  
  public boolean swipe;
  /**
   * Set when the latest touch was handled by a window, a button or the zoom, telling callers the
   * event is used up.
   */
  public boolean exitOnTouch;
  
  public Window activeWindow;

  public GameView(GameThread gt)
  {
    super(gt.ga);
    this.gt = gt;
    ready = false;
    lastTouchedText = null;
    holder = getHolder();
    holder.addCallback(this);
    components = new ArrayList<Button>();
    windows = new ArrayList<Window>();
  }
  
  /**
   * Draws onto the canvas field, which must already hold the frame's canvas. Buttons are drawn
   * first, then active windows, so windows appear on top.
   */
  public void updateComponents()
  {
    for (Button b : components)
    {
      if (b.isActive())
      {
        // A button with game state or run state 0 is shown in every state of that kind.
        if ((b.getGameState() == 0 ||
            b.getGameState() == gt.g.gameState) &&
            (b.runState == 0 ||
            b.runState == gt.g.runState))
        {
          b.draw(canvas);
        }
      }
    }
    
    
    for (Window w : windows)
    {
      if (w.active)
      {
        w.draw(canvas);
      }
    }
  }
  
  /**
   * World to screen: vpLeft 250, zoomFactor 2 maps world x 500 to screen x 500.
   */
  public float zx(float x)
  {
    return (x - vpLeft) * zoomFactor;
  }
  
  public float zy(float y)
  {
    return (y - vpTop) * zoomFactor;
  }
  
  /**
   * Screen to world: width 1000, vpLeft 250, vpWidth 500 maps screen x 500 to world 500.
   */
  public float rx(float x)
  {
    return vpLeft + ((x / width) * vpWidth);
  }
  
  public float ry(float y)
  {
    return vpTop + ((y / height) * vpHeight);
  }
  
  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width,
      int height)
  {
    
  }
  
  @Override
  public void surfaceCreated(SurfaceHolder holder)
  {
    // The size and viewport are set only on the first creation after a destroy, because
    // surfaceDestroyed clears ready.
    if (!ready)
    {
      ready = true;
      width = this.getWidth();
      height = this.getHeight();
      vpLeft = 0;
      vpTop = 0;
      vpWidth = width;
      vpHeight = height;
      init();
    }
    if (!gt.ready || gt.loading)
    {   
      gt.init();
    }
  }
  
  @Override
  public void surfaceDestroyed(SurfaceHolder holder)
  {
    ready = false;
  }
  
  public void onZoom(MotionEvent e)
  {
    //two finger
    if (e.getAction() == MotionEvent.ACTION_MOVE &&
       ( e.getPointerCount() > 1) &&
       e.getX(0) > 1 &&
       e.getX(1) > 1 &&
       e.getY(0) > 1 &&
       e.getY(1) > 1 &&
       e.getX(0) < width &&
       e.getX(1) < width &&
       e.getY(0) < height &&
       e.getY(1) < height &&
       e.getX(0) != e.getX(1) &&
       e.getY(0) != e.getY(1))
    {
      float xdistance = e.getX(0) - e.getX(1);
      float ydistance = e.getY(0) - e.getY(1);

      // Fingers closer than 10 dp on either axis are ignored, so the distance is not noisy.
      if (Math.abs(xdistance) > 10 * gt.density &&
          Math.abs(ydistance) > 10 * gt.density)
      {
        currentPinchDistance = (float) Math.sqrt(xdistance * xdistance + ydistance * ydistance);
  
        // lastPinchDistance is 0 at the start of a pinch (ACTION_UP resets it), so the first
        // sample only records a baseline.
        if (lastPinchDistance > 0.1f)
        {
          zoom = true;
          // A change of half the screen width adds 1 to the zoom: with width 1000, a pinch that
          // grows by 50 px adds 0.1.
          zoomFactor += (currentPinchDistance - lastPinchDistance) / (width * 0.5f);
          if (zoomFactor < 1)
          {
            zoomFactor = 1;
            vpLeft = 0;
            vpTop = 0;
            vpWidth = width;
            vpHeight = height;
          }
          else
          {
            // The viewport shrinks around its own center: going from vpWidth 1000 to zoomFactor 2
            // moves vpLeft by (1000 - 500) / 2 = 250. It is then clamped to the screen.
            vpLeft += (vpWidth - width / zoomFactor) / 2;
            vpTop += (vpHeight - height / zoomFactor) / 2;
            vpWidth = width / zoomFactor;
            vpHeight = height / zoomFactor;
            if (vpLeft < 0)
              vpLeft = 0;
            if (vpLeft > width - vpWidth)
              vpLeft = width - vpWidth;
            if (vpTop < 0)
              vpTop = 0;
            if (vpTop > height - vpHeight)
              vpTop = height - vpHeight;
            
            exitOnTouch = true;
          }
        }
        lastPinchDistance = currentPinchDistance;
      }
    }
  }
  
  /**
   * Reads action, deltaX and deltaY from the last onTouchEvent, so it must be called after that
   * method. A held window takes the drag as a scroll; otherwise the drag pans the viewport, scaled
   * by the zoom so content follows the finger.
   */
  public void onPan(MotionEvent e)
  {
    if (action == MotionEvent.ACTION_MOVE && lastTouchedWindow != null)
    {
      lastTouchedWindow.scroll(-deltaY);
    }
    else if (action == MotionEvent.ACTION_MOVE)
    {
      vpLeft -= deltaX / zoomFactor;
      vpTop -= deltaY / zoomFactor;
      if (vpLeft < 0)
        vpLeft = 0;
      if (vpLeft > width - vpWidth)
        vpLeft = width - vpWidth;
      if (vpTop < 0)
        vpTop = 0;
      if (vpTop > height - vpHeight)
        vpTop = height - vpHeight;
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent e)
  {
    if (!ready)
    {
      return true;
    }
    
    exitOnTouch = false;
    
    closedWindow = false;
    swipe = false;
    
    zoom = false;
    screenTapped = false;

    command = 0;
    
    action = e.getAction();
    
    // Suppresses the touch that follows closing a window, so it does not also hit what was under
    // the window.
    if (lastWindowCloseTime > SystemClock.uptimeMillis() - 500)
    {
      Log.d("bouncetd", "no action due to recent windows closed");
      exitOnTouch = true;
      return true;
    }
    else
      lastWindowCloseTime = 0;
    
    if (action == MotionEvent.ACTION_UP)
    {
      lastPinchDistance = 0;
      zoom = false;

      if (lastTouchedWindow != null)
      {
        lastTouchedWindow.stopScrolling();
        lastTouchedWindow.onActionUp(e.getX(), e.getY());
        lastTouchedWindow = null;
        exitOnTouch = true;
        return true;
      }
      else
      {
        // Releasing outside a held window closes every open window and starts the 500 ms quiet
        // period.
        for (Window w : windows)
        {
          if (w.active)
          {
            lastWindowCloseTime = SystemClock.uptimeMillis();
            w.active = false;
          }
        }
      }
      
      if (lastTouchedText != null)
      {
        for (Button b : components)
        {
          b.setHighlighted(false);
          // Each button is unhighlighted until the loop finds a match; the return on a match
          // leaves any later buttons as they were.
          if (b.active((int) e.getX(), (int) e.getY(), gt.g.gameState, gt.g.runState) &&
              lastTouchedText == b)
          {
            command = b.getCommand();
            return true;
          }
        }
        exitOnTouch = true;
      }

      // A release within 200 ms of the press counts as a tap.
      if (SystemClock.uptimeMillis() - lastTouchTime < 200)
      {
        screenTapped = true;
      }
      
      // -1 marks that no finger is down, so the next MOVE does not compute a delta from a stale
      // position.
      lastX = -1;
      lastY = -1;
    }
    else if (action == MotionEvent.ACTION_DOWN)
    {
            
      lastTouchTime = SystemClock.uptimeMillis();

      lastX = (int) e.getX();
      lastY = (int) e.getY();
      
      lastTouchedWindow = null;
      for (Window w : windows)
      {
        if (w.active)
        {
          // Hit test against the window's rectangle with strict bounds. A press inside a window
          // captures it; a press outside closes it.
          if (lastX > w.getWindowLeft() &&
              lastY > w.getWindowTop() &&
              lastX < w.getWindowLeft() + w.getWindowWidth() &&
              lastY < w.getWindowTop() + w.getWindowHeight())
          {
            w.onActionDown(e.getX(), e.getY());
            lastTouchedWindow = w;
            exitOnTouch = true;
            return true;
          }
          else
          {
            w.active = false;
            lastWindowCloseTime = SystemClock.uptimeMillis();
            closedWindow = true;
            exitOnTouch = true;
          }
        }
      }
      
      for (Button b : components)
      {
        if (b.active(lastX, lastY, gt.g.gameState, gt.g.runState))
        {
          b.setHighlighted(true);
          lastTouchedText = b;
          exitOnTouch = true;
          return true;
        }
      }
      lastTouchedText = null;
      //for a down start, always return true
      return true;
    }
    else if (action == MotionEvent.ACTION_MOVE)
    {
      //one finger
      int mouseX = (int) e.getX();
      int mouseY = (int) e.getY();

      if (lastX != -1 && lastY != -1)
      {
        deltaX = mouseX - lastX;
        deltaY = mouseY - lastY;
        
        // A move larger than 10 dp on either axis between events counts as a swipe.
        if (Math.abs(deltaX) > 10 * gt.density || Math.abs(deltaY) > 10 * gt.density)
          swipe = true;

        if (lastTouchedWindow != null)
        {
          lastTouchedWindow.scroll(-deltaY);
          exitOnTouch = true;
        }
      }
      lastX = mouseX;
      lastY = mouseY;
    }
    return true;
  }
  
  public void init() {}
  
  public void update() {}
}
