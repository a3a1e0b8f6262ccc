/*
 * Finds images from a list by id or by position and supplies a spinner's selection and labels from
 * the same list. The scroll-mode constants 0 to 2 index the matching label resources in
 * scroll_type_texts.
 */
package com.fenrovo.glwallpaper;

import android.content.Context;
import android.widget.Spinner;

import com.fenrovo.opengl.Image;

public class GLWallpaperHelper	{
	
	public Context context;
	
	public final static int SCROLL_NONE = 0;
	public final static int SCROLL_SWIPE = 1;
	public final static int SCROLL_OFFSET = 2;

	public final static int[] scroll_type_texts = { R.string.noScroll, R.string.swipeScroll, R.string.offsetScroll };

	public GLWallpaperHelper(Context context)	{
		this.context = context;
	}
	
	/**
	 * Falls back to the first image when no id matches, and returns null only for an empty list.
	 */
	public Image getImageFromId(int id, Image[] images)
	{
		for (Image i : images)	{
			if (i.imageId == id)
				return i;
		}
		
		// get the first image
		if (images.length > 0)
			return images[0];
		
		return null;
	}
	
    public Image getImageFromIndex(int index, Image[] images)  {
    	// Returns null for an index past the end of the list.
    	if (index < images.length)  	{
    		return images[index];
    	}
    	return null;
    }
    
	public void setImageSelection(int selectedImage, Spinner spin, Image[] images) {
		int selection = 0;
		int counter = 0;

		for (Image i : images)	{
			// No break, so with duplicate ids the last match wins; with no match, position 0 is
			// selected.
			if (i.imageId == selectedImage)	{
				selection = counter;
			}

			counter++;
		}

		// The selection is only applied when the spinner has that many items.
		if (selection < spin.getCount())	{
			spin.setSelection(selection);
		}
	}
	
	/**
	 * Builds an array of image names to use in a spinner
	 * @param images
	 * @return Array of strings with image names
	 */
	public String[] getImageStrings(Image[] images)	{
		if (images != null)	{
			String[] names = new String[images.length];
			int counter = 0;

			for (Image i : images)	{
				// Images without a literal name take their label from a string resource.
				if (i.name == null) {
					names[counter] = context.getString(i.nameStringId);
				} else	{
					names[counter] = i.name;
				}
		
				counter++;
			}
			
			return names;
		} else
			return new String[0];
	}
}
