/*
 * Builds a new bitmap of the target size with the source scaled to the target height, centered,
 * and drawn with filtering, over black unless transparent.
 */
package com.zenmevia.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

public class ImageEditor {
  public static Bitmap resize(Bitmap bmp, int width, int height, boolean transparent)
  {
    float ratio = (float) height / bmp.getHeight();
    
    Matrix matrix = new Matrix();
    
    // nearly fills the width: scale to the full width instead
    if (bmp.getWidth() * ratio < width &&
        bmp.getWidth() * ratio > 0.85f * width)
    {
      // For example, 160x200 into 90x100 scales by 0.5 to width 80, above 76.5, so the ratio
      // becomes 0.5625 and the height of 112.5 overflows.
      ratio = (float) width / bmp.getWidth();
    }
    
    matrix.postScale(ratio, ratio);
    
    // Centering offsets go negative when the scaled image is larger, cropping it equally on both
    // sides.
    matrix.postTranslate((width - bmp.getWidth() * ratio) / 2,
                         (height - bmp.getHeight() * ratio) / 2);
    
    Bitmap bgBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas c = new Canvas(bgBitmap);
    Paint p = new Paint();
    p.setFilterBitmap(true);
    
    if (!transparent)
    {
      p.setColor(Color.BLACK);
      p.setStyle(Paint.Style.FILL);
      c.drawRect(0, 0, width, height, p);
    }
    
    c.drawBitmap(bmp, matrix, p);

    return bgBitmap;
  }
}
