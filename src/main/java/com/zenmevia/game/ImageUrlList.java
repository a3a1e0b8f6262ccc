/*
 * ImageUrlList holds image URLs tagged by level and serves them without repeats. Each returned URL
 * is marked as shown, and selection skips shown URLs. When every URL of the requested levels has
 * been shown, those URLs are marked unshown again, so selection cycles through the set.
 */
package com.zenmevia.game;

import java.util.ArrayList;
import java.util.Random;

public class ImageUrlList {
  public ArrayList<ImageUrl> imageUrls; 
  
  public ImageUrlList()
  {
    imageUrls = new ArrayList<ImageUrl>();
  }
  
  public void reset()
  {
    for (ImageUrl url: imageUrls)
      url.showed = false;
  }
  
  /**
   * Compares case-insensitively and scans the whole list even after a match.
   */
  public boolean contains(String url)
  {
    boolean result = false;
    
    for (ImageUrl imageUrl : imageUrls)
    {
      if (imageUrl.url.equalsIgnoreCase(url))
      {
        result = true;
      }
    }
    
    return result;
  }
  
  public void add(ImageUrl url)
  {
    imageUrls.add(url);
  }
  
  /**
   * Renames the entry at position i in insertion order.
   */
  public void update(String name, int i)
  {
    ImageUrl imageUrl = imageUrls.get(i);
    imageUrl.name = name;
  }
  
  private Random rand = new Random();
  
  public int size()
  {
    return imageUrls.size();
  }
  
  public ImageUrl get(int i)
  {
     return imageUrls.get(i);
  }
  
  public ImageUrl getRandomImageUrl(int level)
  {
    return getImageUrl(new int[] { level }, true);
  }
  
  public ImageUrl getRandomImageUrl(int[] levels)
  {
    return getImageUrl(levels, true);
  }
  
  public ImageUrl getNextImageUrl(int level)
  {
    return getImageUrl(new int[] { level }, false);
  }
  
  public ImageUrl getNextImageUrl(int[] levels)
  {
    return getImageUrl(levels, false);
  }
  
  /**
   * A random pick draws uniformly from the unshown matches; the non-random pick takes the first
   * unshown one in insertion order.
   */
  public ImageUrl getImageUrl(int[] levels, boolean random)
  {
    ArrayList<ImageUrl> urls = getImageUrls(levels);
    
    // Once a level's URLs are all shown, only that level is reset, and the filter runs again.
    if (urls.size() == 0)
    {
      setNotShowed(levels);
      urls = getImageUrls(levels);
    }

    if (urls.size() == 1)
    {
      urls.get(0).showed = true;
      return urls.get(0);
    }
    else if (random)
    {
      int r = rand.nextInt(urls.size());
      urls.get(r).showed = true;
      return urls.get(r);
    }
    else
    {
      urls.get(0).showed = true;
      return urls.get(0);
    }
  }
  
  public void setNotShowed(int level)
  {
    setNotShowed(new int[] { level });
  }
  
  public void setNotShowed(int[] levels)
  {
    for (ImageUrl u : imageUrls)
      for (int i = 0; i < levels.length; i++)
        if (u.level == levels[i])
          u.showed = false;
  }
  
  public ArrayList<ImageUrl> getImageUrls(int level)
  {
    return getImageUrls(new int[] { level });
  }
  
  /**
   * A URL appears once for every matching entry in levels, so listing a level twice makes its URLs
   * twice as likely in a random pick.
   */
  public ArrayList<ImageUrl> getImageUrls(int[] levels)
  {
    ArrayList<ImageUrl> result = new ArrayList<ImageUrl>();
   
    for (ImageUrl u : imageUrls)
      for (int i = 0; i < levels.length; i++)
        if (u.level == levels[i] &&
            !u.showed)
          result.add(u);
    
    return result;
  }
}
