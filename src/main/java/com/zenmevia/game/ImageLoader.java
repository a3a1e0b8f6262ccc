/*
 * ImageLoader runs a background thread that downloads images chosen from a URL list and hands
 * decoded, resized bitmaps to an ImageLoaderConnection. The constructor fetches the list from the
 * servers supplied by the connection, in order. Callers request an image with loadNext(), which
 * only sets a flag; run() checks that flag every 100 ms and performs the download. Progress, as
 * bytes against length, can be polled while load() streams, and abort() stops the stream.
 */
package com.zenmevia.game;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageLoader extends Thread
{
  private URL bgUrl;
  public int index;
  private UrlFetcher fetcher;
  public ImageUrlList list;
  public int length;
  public int bytes;
  public int[] levels;
  
  public boolean loading;
  public boolean running;
  public ImageLoaderConnection conn;
  
  public ImageUrl currentUrl;
  
  public boolean random;
  
  /**
   * Request flag shared between callers and run(); load() also sets it after a failure so the next
   * poll tries another URL.
   */
  public boolean loadNextImage;
  
  public ImageLoader(ImageLoaderConnection conn)
  {
    this.conn = conn;
    random = true;
    fetcher = new UrlFetcher();
    
    String[] servers = this.conn.getImageUrlList();
    
    // Servers are tried in turn; setting i to the array length ends the loop at the first server
    // whose list is non-empty.
    for (int i = 0; i < servers.length; i++)
    {
      // Reports a 1-based server number to the connection.
      this.conn.setImageLoaderTryingServer(i + 1);
      
      list = fetcher.fetch(servers[i]);

      if (list.size() > 0)
        i = servers.length;
    }
    
    if (list.size() == 0)
    {  
      this.conn.setImageListLoadError();
    }
    
    loadNextImage = false;
  }
  
  public void resetList()
  {
    list.reset();
  }
  
  public void loadNext(int level)
  {
    loadNext(new int[] {level});
  }
  
  public void loadNext(int[] levels)
  {
    this.levels = levels;
    loadNextImage = true;
  }
  
  /**
   * Loads a bundled image synchronously on the calling thread instead of through run().
   */
  public void loadResource(int resId, String contributor)
  {
    Bitmap bgBitmap = ImageEditor.resize(
        BitmapFactory.decodeResource(conn.getActivity().getResources(), resId),
        conn.getWidth(), conn.getHeight(), false);
    conn.setImageLoaded(bgBitmap);
    conn.setImageContributor(contributor);
  }
  
  /**
   * Rounded percentage, 0 when the size is unknown: 1999 of 4000 bytes gives 50, while
   * getLoadPercentage truncates the same values to 49.
   */
  public int percentLoaded()
  {
    return length > 0 ? Math.round(((float) bytes / length) * 100) : 0;
  }
  
  public void abort()
  {
    loading = false;
  }
  
  public void load(ImageUrl imageUrl)
  {
    try
    {
      length = 0;
      bytes = 0;
      loading = true;
      bgUrl = new URL(imageUrl.url);
      HttpGet httpRequest = null;
      try
      {
        httpRequest = new HttpGet(bgUrl.toURI());
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      HttpClient httpclient = new DefaultHttpClient();
      HttpResponse response = httpclient.execute(httpRequest);
      HttpEntity entity = response.getEntity();
      
      // Stays at or below 0 when the server sends no content length, which keeps both percentage
      // methods at 0.
      length = (int) entity.getContentLength();
      ByteArrayOutputStream image = new ByteArrayOutputStream();
      {

        byte[] buffer = new byte[4096];
        int readNum = 0;
        InputStream in = entity.getContent();
        while ((readNum = in.read(buffer)) > -1)
        {
          // Checked between 4 KB chunks, so abort() stops within one read and clears the progress
          // counters.
          if (!loading)
          {
            length = 0;
            bytes = 0;
            return;
          }
          image.write(buffer, 0, readNum);
          bytes += readNum;
        }

        byte[] imageData = image.toByteArray();
        Bitmap bgBitmap = ImageEditor.resize(
                            BitmapFactory.decodeByteArray(imageData, 0, imageData.length),
                            conn.getWidth(), conn.getHeight(), false);

        loading = false;
        conn.setImageContributor(imageUrl.name);
        conn.setImageLoaded(bgBitmap);
      }
    }
    catch (Exception e)
    {
      loading = false;
      e.printStackTrace();
      Log.e("ImageLoader", "error loading: " + imageUrl.url);
      loadNextImage = true;
    }
  }
  
  public int getLoadPercentage()
  {
    if (length > 0)
      return (int) ((float) bytes / length * 100);
    else
      return 0;
  }
  
  @Override
  public void run()
  {
    running = true;
    while (running)
    {
      try
      {
        sleep(100);
        if (loadNextImage)
        {
          loadNextImage = false;
          if (!loading)
            load(currentUrl = list.getImageUrl(levels, random));
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }
  
  /**
   * The loop exits within one 100 ms sleep; the nulled references make later calls to load() or
   * loadNext() on this object fail.
   */
  public void terminate()
  {
    running = false;
    conn = null;
    fetcher = null;
    list = null;
  }
}
