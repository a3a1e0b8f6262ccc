/*
 * Serializable game state with a random generator; the transient thread link is skipped when
 * serialized.
 */
package com.zenmevia.game;

import java.io.Serializable;
import java.util.Random;

public class Game implements Serializable
{
  private static final long serialVersionUID = 1L;

  public int gameState;
  public int runState;
  public int frameDelay;
  
  public transient GameThread gt;
  public Random random;
  public Game(GameThread gt)
  {
    this.gt = gt;
    
    random = new Random();
    // Milliseconds per nominal frame, the divisor tick uses to scale elapsed time.
    this.frameDelay = 17;
  }
}
