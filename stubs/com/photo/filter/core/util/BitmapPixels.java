// Replacement for the image-filter library's pixel helper: reads a bitmap's pixels.
package com.photo.filter.core.util;

import android.graphics.Bitmap;

public final class BitmapPixels {

	/** Returns the bitmap's ARGB pixels row by row. */
	public static int[] getPixels(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		return pixels;
	}
}
