/*
 * Plain descriptor of an image to be loaded, either from a resource id or from a file path,
 * together with its display size and naming details. Each constructor fills a different subset of
 * the fields. Unless a constructor sets them, width and height are 1, the config is ARGB_4444,
 * weight is 1 and pmAlpha is true. Fields that no constructor sets keep Java defaults: zero, or
 * null for objects.
 */
package com.fenrovo.opengl;

import android.graphics.Bitmap;

public class Image
{
	public int imageId, resourceId, nameStringId, weight = 1;
	public float width, height, distance;
	public String name;
	public Bitmap.Config config;
	public String filePath, downloadUrl;
	public boolean pmAlpha = true;
	
	/**
	 * Size is set to 1 by 1 here, so callers needing other dimensions use a constructor that takes
	 * w and h.
	 */
	public Image(int resourceId)
	{
		imageId = 0;
		nameStringId = 0;
		this.resourceId = resourceId;
		width = 1f;
		height = 1f;
		config = Bitmap.Config.ARGB_4444;
	}
	
	public Image(int resourceId, float w, float h, Bitmap.Config config)
	{
		imageId = 0;
		nameStringId = 0;
		this.resourceId = resourceId;
		this.width = w;
		this.height = h;
		this.config = config;
	}
	
	/**
	 * This is the one constructor that sets pmAlpha; every other constructor leaves it true.
	 */
	public Image(int resourceId, float w, float h, Bitmap.Config config, boolean pmAlpha)
	{
		imageId = 0;
		nameStringId = 0;
		this.resourceId = resourceId;
		this.width = w;
		this.height = h;
		this.config = config;
		this.pmAlpha = pmAlpha;
	}
	
	public Image(int id, int resourceId, float w, float h)
	{
		imageId = id;
		name = null;
		nameStringId = 0;
		this.resourceId = resourceId;
		this.width = w;
		this.height = h;
		config = Bitmap.Config.ARGB_4444;
	}
	
	public Image(int id, int nameStringId, int resourceId)
	{
		imageId = id;
		this.nameStringId = nameStringId;
		this.resourceId = resourceId;
		width = 1f;
		height = 1f;
		config = Bitmap.Config.ARGB_4444;
	}
	
	public Image(int id, int nameStringId, int resourceId, float w, float h)
	{
		imageId = id;
		this.nameStringId = nameStringId;
		this.resourceId = resourceId;
		this.width = w;
		this.height = h;
		config = Bitmap.Config.ARGB_4444;
	}
	
	public Image(int id, int nameStringId, int resourceId, float w, float h, float distance)
	{
		imageId = id;
		this.nameStringId = nameStringId;
		this.resourceId = resourceId;
		this.width = w;
		this.height = h;
		this.distance = distance;
		config = Bitmap.Config.ARGB_4444;
	}
	
	/**
	 * Sets resourceId to -1 and stores a file path, marking this image as loaded from a file
	 * rather than from a resource.
	 */
	public Image(int id, int nameStringId, String filePath, float w, float h, float distance)
	{
		imageId = id;
		this.nameStringId = nameStringId;
		this.resourceId = -1;
		this.filePath = filePath;
		this.width = w;
		this.height = h;
		this.distance = distance;
		config = Bitmap.Config.ARGB_4444;
	}
	
	/**
	 * Sets a literal name and leaves nameStringId at 0, the reverse of the constructors that take
	 * a string id.
	 */
	public Image(int id, String name, int resourceId, float w, float h)
	{
		imageId = id;
		this.name = name;
		this.nameStringId = 0;
		this.resourceId = resourceId;
		this.width = w;
		this.height = h;
		config = Bitmap.Config.ARGB_4444;
	}
	
}
