package com.jalvatra.android.scplus.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Fetched images by URL, in memory, up to an eighth of the app's memory class.
 */
public class ImageCache extends LruCache<String, Bitmap> {

	public ImageCache(Context context) {
		super(((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() * 1024 * 1024 / 8);
	}

	@Override
	protected int sizeOf(String url, Bitmap bitmap) {
		return bitmap.getByteCount();
	}
}
