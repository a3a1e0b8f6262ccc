/*
 * Thread shell that holds screen density from the activity's display, game and view links, scores
 * and frame timing, while run does nothing. setGame must come before tick, which reads the game's
 * frameDelay to turn elapsed time into a frame factor. terminate clears running and drops the
 * view.
 */
package com.zenmevia.game;

import android.app.Activity;
import android.os.SystemClock;
import android.util.DisplayMetrics;

import java.util.Random;

public class GameThread extends Thread
{
  public Activity ga;
  public GameView gv;
  public Game g;
  public float density;
  public boolean running;
  public boolean ready;
  public long lastUpdate;
  public long millis;
  public long waitTime;
  public float tf;
  public long updateStartTime;
  public int score;
  public int hiScore;
  public int bonus;
  public int level;
  public int gameType;
  public int licenseStatus;
  public int licenseTries;

  public int gameFlavor;
  
  public boolean testMode;
  
  public Random rnd;
  
  public boolean loading = false;
  
  public GameThread(Activity ga)
  {
    this.ga = ga;
    
    final DisplayMetrics metrics = new DisplayMetrics();
    this.ga.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    density = metrics.density;
    running = true;
  }
  
  public void setGame(Game g)
  {
    this.g = g;
  }
  
  public void init()
  {
    rnd = new Random();
    running = true;
  }
  
  @Override
  public void run() {}
  
  /**
   * Returns a plain fraction, not scaled by 100: 1 over 4 gives 0.25.
   */
  public float percent(float numerator, float denominator)
  {
    return numerator / denominator;
  }
  
  public void tick()
  {
    millis = SystemClock.uptimeMillis();
    // The first tick has no earlier time, so the factor defaults to 1.
    if (lastUpdate > 0)
    {
      waitTime = millis - lastUpdate;
      // For example, 34 ms since the last tick with frameDelay 17 gives tf 2.
      tf = (float) waitTime / g.frameDelay;
    }
    else
    {
      tf = 1;
    }
    // The clock is read again rather than reusing millis.
    lastUpdate = SystemClock.uptimeMillis(); 
  }
  
  public void setGameView(GameView gv)
  {
    this.gv = gv;
  }
  
  public void terminate()
  {
    running = false;
    gv = null;
  }
}
