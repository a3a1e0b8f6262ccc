/*
 * Fader interpolates an integer value from a start to a stop value over a fixed number of frames,
 * so callers can animate fades. start() sets up the run, and each call to fade(tf) then moves the
 * value one scaled step until it reaches the stop value. Besides the integer value, it keeps
 * progress fractions (percent, invertedPercent) for the whole run. rangePercent and the
 * part-percent helpers remap that progress onto sub-intervals, using the breakpoints in
 * rangeStops, so several effects can be staged within one fade.
 */
package com.zenmevia.game;

import java.io.Serializable;

public class Fader implements Serializable
{
  private static final long serialVersionUID = 1L;

  public boolean fading;
  private boolean started;
  
  public int value;
  private float realValue;
  public int startValue;
  public int stopValue;
  public float percent;
  public float invertedPercent;
  /**
   * Change per frame at tf = 1; its sign gives the direction of the fade.
   */
  private float fadeStep;
  public int mode;
  public static int FADEMODE_MILLIS = 1;
  public static int FADEMODE_TICKS = 2;
  
  /**
   * Supplies frameDelay, which converts fade time into a frame count in start().
   */
  Game g;
  
  /**
   * Ascending breakpoints read by rangePercent; segment 0 runs from 0 to rangeStops[0].
   */
  public int[] rangeStops;

  public Fader(Game g)
  {
    this.g = g;
    mode = FADEMODE_MILLIS;
  }
  
  public void start(int startValue, int stopValue, int fadeTime)
  {
    this.startValue = startValue;
    this.realValue = startValue;
    value = startValue;
    this.stopValue = stopValue;
    // The step spreads the distance over fadeTime / frameDelay frames: start(0, 100, 1000) with a
    // frameDelay of 20 gives 50 frames and a step of 2.
    this.fadeStep = (float)(stopValue - startValue) / (fadeTime / g.frameDelay);
    percent = 0;
    invertedPercent = 1;
    fading = true;
    started = true;
  }
  
  public void reset()
  {
    value = 0;
    fading = false;
    started = false;
  }
  
  public void fade(float tf)
  {
    if (fading)
    {
      // The float accumulator keeps fractional steps that the int value would drop.
      realValue += fadeStep * tf;
      // Reaching or passing the stop value snaps to it exactly, so faded() can compare with ==.
      if (fadeStep > 0 && realValue >= stopValue || fadeStep < 0 && realValue <= stopValue)
      {
        realValue = value = stopValue;
        fading = false;
      }
      else
        value = (int) realValue;
      // Progress always runs from 0 to 1 whatever the direction: for 100 to 0 at realValue 75,
      // percent is (100 - 75) / 100 = 0.25.
      if (stopValue < startValue)
        percent = (startValue - realValue) / (startValue - stopValue);
      else
        percent = (realValue - startValue) / (stopValue - startValue);
      invertedPercent = 1 - percent;
    }
  }
  
  public void fade()
  {
    fade(1);
  }
  
  public boolean faded()
  {
    // Stays false before the first start() and after reset(), even if value happens to equal
    // stopValue.
    return started && value == stopValue;
  }
  
  /**
   * Progress of realValue inside segment index: with rangeStops {50, 100} and realValue 75, index
   * 1 gives (75 - 50) / 50 = 0.5; past the segment it is 1, before it 0.
   */
  public float rangePercent(int index)
  {
    float p;
    if (index > 0)
    {
      if (realValue > rangeStops[index - 1] && realValue < rangeStops[index])
      {
        float x = realValue - rangeStops[index - 1];
        float y = rangeStops[index] - rangeStops[index - 1];
        p = x / y;
      }
      else if (realValue > rangeStops[index - 1])
        p = 1;
      else
        p = 0;
    }
    else  if (index <= 0 && realValue > 0 && realValue < rangeStops[index])
    {
      p = realValue / rangeStops[index];
    }
    else if (realValue > 0)
      p = 1;
    else
      p = 0;
    
    return p;
  }
  
  public float invertedRangePercent(int index)
  {
    return 1 - rangePercent(index);
  }
  
  /**
   * Remaps the segment progress onto [min, max]: p = 0.5, min 0.25, max 0.75 gives 0.5.
   */
  public float rangePartPercent(int index, float min, float max)
  {
    float p = rangePercent(index);
    float pp;
    if (p > min && p < max)
    {
      float x = p - min;
      float y = max - min;
      pp = x / y;
    }
    else if (p > min)
      pp = 1;
    else
      pp = 0;
      
    return pp;
  }
  
  public float invertedRangePartPercent(int index, float min, float max)
  {
    return 1 - rangePartPercent(index, min, max);
  }
  
  /**
   * Same remapping as rangePartPercent, applied to the whole-run percent.
   */
  public float partPercent(float min, float max)
  {
    float pp;
    if (percent > min && percent < max)
    {
      float x = percent - min;
      float y = max - min;
      pp = x / y;
    }
    else if (percent > min)
      pp = 1;
    else
      pp = 0;
    return pp;
  }
  
  public float invertedPartPercent(float min, float max)
  {
    return 1 - partPercent(min, max);
  }
}
