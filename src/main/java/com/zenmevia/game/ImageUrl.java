package com.zenmevia.game;

/** One image of an ImageUrlList: where it is, whose it is, its level and whether it was shown. */
public class ImageUrl
{
  public String url;
  public String name;
  public int level;
  /**
   * Set once handed out; a level's unshown images come first.
   */
  public boolean showed;
}
