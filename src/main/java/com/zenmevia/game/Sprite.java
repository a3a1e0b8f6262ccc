/*
 * Models one game object with a position, a size, a lifetime and up to three image layers
 * (foreground, background and overlay), each taken from a SpriteTemplate. The constructor calls
 * reset(), so a reused sprite starts from the same defaults and a fresh clock. animate() is called
 * repeatedly to advance each animated layer's frame counter from the uptime elapsed since the
 * previous call, and to deactivate the sprite once lifeTime has passed. The getters then pick the
 * bitmap for the current frame, applying each layer's reveal delay, visible time and reversal.
 */
package com.zenmevia.game;

import android.graphics.Bitmap;
import android.os.SystemClock;

public class Sprite{

	public boolean active;
	public boolean virtual;
	public boolean solid;
	public int x;
	public int y;
	public int width;
	public int height;
	public int points;
	/**
	 * startTime is the reference point for lifeTime, the reveal delays and the visible times;
	 * lastAnimate of 0 means animate() has not run since reset.
	 */
	public long startTime, lastAnimate, elapsedTime;
	public int lifeTime;
	public boolean triggerNew;
	public boolean changeImage;
	public int grow;
	public boolean fade;
	
	private SpriteTemplate fgSprite;
	private SpriteTemplate bgSprite;
	private SpriteTemplate olSprite;

	/**
	 * Milliseconds for one full loop through a layer's frames; -1 means the layer shows a single
	 * still bitmap.
	 */
	public int fgCycleTime;
    public int bgCycleTime;
    public int olCycleTime;
    
	/**
	 * Milliseconds per frame, set by resetCounters as cycle time divided by the template's frame
	 * count.
	 */
	private float fgFrameMillis;
    private float bgFrameMillis;
    private float olFrameMillis;
    public int fgIndex;
    public int bgIndex;
    public int olIndex;

    /**
     * Milliseconds into the current cycle; -1 tells animate() that the frame duration has not been
     * computed yet.
     */
    private int fgCounter;
    private int bgCounter;
    private int olCounter;
    public boolean fgReversed;
    public boolean bgReversed;
    public boolean olReversed;
    /**
     * A layer stays hidden until its reveal delay has passed since startTime, and is hidden again
     * from its visible time on; -1 means it never hides again.
     */
    public int fgRevealDelay;
    public int bgRevealDelay;
    public int olRevealDelay;
    public int fgVisibleTime;
    public int bgVisibleTime;
    public int olVisibleTime;
    public long tmpTime;
    
    private GameThread gt;
    public int speedChange;
    
    public Sprite(GameThread gt)
    {
    	this.gt = gt;
    	reset();
    }
    
    /**
     * Width and height come from whichever layer template was set last.
     */
    public void setForeground(SpriteTemplate fg)
    {
    	fgSprite = fg;
    	width = fgSprite.width;
    	height = fgSprite.height;
    }
    
    public void setBackground(SpriteTemplate bg)
    {
    	bgSprite = bg;
    	width = bgSprite.width;
    	height = bgSprite.height;
    }
    
    public void setOverlay(SpriteTemplate ol)
    {
    	olSprite = ol;
    	width = olSprite.width;
    	height = olSprite.height;
    }    
    
    /**
     * x, y, points, grow and olIndex keep their values across a reset.
     */
    public void reset()
    {
    	fade = false;
    	changeImage = false;
    	triggerNew = true;
    	fgSprite = null;
    	bgSprite = null;
    	olSprite = null;    	
    	startTime = SystemClock.uptimeMillis();
    	fgCycleTime = -1;
    	bgCycleTime = -1;
    	olCycleTime = -1;
    	speedChange = 0;
    	fgIndex = 0;
    	bgIndex = 0;
    	virtual = false;
    	solid = false;
    	active = false;
    	fgReversed = false;
    	bgReversed = false;
    	olReversed = false;
    	fgRevealDelay = 0;
    	bgRevealDelay = 0;
    	olRevealDelay = 0;
    	fgVisibleTime = -1;
    	bgVisibleTime = -1;
    	olVisibleTime = -1;
    	fgCounter = -1;
    	bgCounter = -1;
    	olCounter = -1;
    	lastAnimate = 0;
    	lifeTime = 0;
    }
    
    private void resetCounters()
    {
    	
    	if(fgCycleTime>-1)
    	{
    		// For example, a 1000 ms cycle over a 4-frame template gives 250 ms per frame; the
    		// template must already be set when this runs.
    		fgFrameMillis = (float) fgCycleTime / fgSprite.getSize();
    		fgCounter = 0;
    	}
    	
    	if(bgCycleTime>-1)
    	{
    		bgFrameMillis = (float) bgCycleTime / bgSprite.getSize();
    		bgCounter = 0;
    	}
    	
    	if(olCycleTime>-1)
    	{
    		olFrameMillis = (float) olCycleTime / olSprite.getSize();
    		olCounter = 0;
    	}

    }
    
	public void animate()
	{
		tmpTime = SystemClock.uptimeMillis();
	
		// On the first call the step is 0, so counters start from the beginning of their cycle.
		if(lastAnimate==0)
			lastAnimate = tmpTime;
		
		elapsedTime = (tmpTime - startTime);
		
		// an expired sprite is deactivated once and skips animation
		if(lifeTime>0)
			if(elapsedTime>lifeTime && active)
			{
				active = false;
				
			    lastAnimate = tmpTime;	
				return;
			}
		
	    // Counters are -1 after reset, so the first call with a cycle time set computes the frame
	    // durations.
	    if (((fgCycleTime>-1) && (fgCounter==-1)) || ((bgCycleTime>-1) && (bgCounter==-1)) || ((olCycleTime>-1) && (olCounter==-1))) 
		   resetCounters();
	    
		if(fgCycleTime>-1)
	    {
	    	// Worked case: counter 900 plus a 250 ms step is 1150, which wraps to 150 and gives
	    	// frame 150 / 250 = 0.
	    	fgCounter += tmpTime-lastAnimate;
		    
	    	// A loop rather than a single subtraction covers steps longer than a whole cycle.
	    	while(fgCounter>=fgCycleTime)
		    	fgCounter-=fgCycleTime;
		    
	    	fgIndex = (int) (fgCounter/fgFrameMillis);
	    	
	    	fgSprite.getSize();
	    }

		if(bgCycleTime>-1)
	    {
	    	bgCounter += tmpTime-lastAnimate;
		    
	    	while(bgCounter>=bgCycleTime)
		    	bgCounter-=bgCycleTime;
		    
	    	bgIndex = (int) (bgCounter/bgFrameMillis);
	    }
		
		if(olCycleTime>-1)
	    {
	    	olCounter += tmpTime-lastAnimate;
		    
	    	while(olCounter>=olCycleTime)
		    	olCounter-=olCycleTime;
		    
	    	olIndex = (int) (olCounter/olFrameMillis);
	    }
		
	    lastAnimate = tmpTime;
	}

	public Bitmap getForeground()
	{
		try
		{
			// A layer appears only strictly after its reveal delay and disappears once its visible
			// time is reached or passed.
			if(this.startTime+fgRevealDelay<SystemClock.uptimeMillis())
			{	
			   if((fgVisibleTime!=-1) && (this.startTime+fgVisibleTime<=SystemClock.uptimeMillis()))
				   return null;
					
			   if(fgSprite==null)
				   return null;
	
			   if(fgCycleTime>-1)
			   {
				   // When reversed, index i maps to size-1-i, so with 4 frames index 0 shows frame
				   // 3.
				   return fgReversed ? fgSprite.getBitmap(fgSprite.getSize()-1-fgIndex) : fgSprite.getBitmap(fgIndex);
			   }	   
			   else
			   {
				   return fgSprite.getBitmap();
			   }
			}
			else
			{
				return null;
			}
		}
		catch(Exception e)
		{
			// Any failure in the lookup prints a trace and draws nothing for this layer.
			e.printStackTrace();
			return null;
		}
	}

	public Bitmap getBackground()
	{
		// Same rules as the foreground, but exceptions from the template reach the caller.
		if(this.startTime+bgRevealDelay < SystemClock.uptimeMillis())
		{
			if((bgVisibleTime!=-1) && (this.startTime+bgVisibleTime<=SystemClock.uptimeMillis()))
			   return null;				
			
			if(bgSprite==null)
				return null;

		    if(bgCycleTime>-1)
		    {
		    	return bgReversed ? bgSprite.getBitmap(bgSprite.getSize()-1-bgIndex) : bgSprite.getBitmap(bgIndex);
		    }
		    else
			   return bgSprite.getBitmap();
		}
		else
			return null;
	}
	
	public Bitmap getOverlay()
	{
		if(this.startTime+olRevealDelay < SystemClock.uptimeMillis())
		{
			if((olVisibleTime!=-1) && (this.startTime+olVisibleTime<=SystemClock.uptimeMillis()))
			   return null;
			
			
			if(olSprite==null)
				return null;

			if(olCycleTime>-1)
			{
				return olReversed ? olSprite.getBitmap(olSprite.getSize()-1-olIndex) : olSprite.getBitmap(olIndex);
			}	   
			else
				return olSprite.getBitmap();
		}
		else
			return null;
	}
}
