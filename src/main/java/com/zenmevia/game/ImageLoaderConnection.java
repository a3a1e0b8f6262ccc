package com.zenmevia.game;

import android.app.Activity;
import android.graphics.Bitmap;

/** What ImageLoader talks back through; implemented by the library's caller. */
public interface ImageLoaderConnection
{
  String[] getImageUrlList();
  
  /**
   * Told which entry of getImageUrlList is being tried; the second list gives 2.
   */
  void setImageLoaderTryingServer(int server);
  
  void setImageListLoadError();
  
  Activity getActivity();
  
  int getWidth();
  
  int getHeight();
  
  void setImageLoaded(Bitmap bitmap);
  
  void setImageContributor(String contributor);
}
