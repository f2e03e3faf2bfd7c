/*
 * Makes brightness- and contrast-adjusted copies of a bitmap and holds the drawable tables for the
 * frame overlays and their thumbnails. Each adjustment reads the bitmap's pixel array, runs it
 * through a newly built ColorAdjustFilter with one setting applied, and wraps the filtered array
 * in a new ARGB_8888 bitmap of the same width and height. The two tables are parallel: index i in
 * the thumbnail table, as shown by the grid adapter, selects index i in the frame table.
 */
package com.alrovia.body.builder.photo.maker;

import android.graphics.Bitmap;

import com.photo.filter.core.ColorAdjustFilter;
import com.photo.filter.core.util.BitmapPixels;

public final class ImageFilter {

	/**
	 * Returns a new bitmap and does not modify bm; a fresh filter per call means no earlier
	 * contrast setting carries into this result.
	 */
	public static Bitmap brightness(Bitmap bm, float value) {
		ColorAdjustFilter brightness;
		Bitmap resultBitmap;
		int width = bm.getWidth();
		int height = bm.getHeight();

		brightness = new ColorAdjustFilter();
		brightness.setBrightness(value);
		// Width and height passed to the filter and to createBitmap must match bm's size, so the
		// filtered array fills the new bitmap exactly.
		resultBitmap = Bitmap.createBitmap(
				brightness.filter(BitmapPixels.getPixels(bm), width, height),
				width, height, Bitmap.Config.ARGB_8888);

		return resultBitmap;
	}

	/**
	 * Same pipeline as brightness, with only the contrast setting applied to a fresh filter.
	 */
	public static Bitmap contrast(Bitmap bm, float value) {
		ColorAdjustFilter contrast;
		Bitmap resultBitmap;
		int width = bm.getWidth();
		int height = bm.getHeight();

		contrast = new ColorAdjustFilter();
		contrast.setContrast(value);
		resultBitmap = Bitmap.createBitmap(
				contrast.filter(BitmapPixels.getPixels(bm), width, height),
				width, height, Bitmap.Config.ARGB_8888);
		return resultBitmap;
	}

	/**
	 * Full-size frame drawables, decoded when a grid cell is tapped; order must stay aligned with
	 * thumbnailPictures.
	 */
	public static int[] framePictures = {
			R.drawable.obj_1, R.drawable.obj_2, R.drawable.obj_3, R.drawable.obj_4, R.drawable.obj_5,
			R.drawable.obj_6, R.drawable.obj_7, R.drawable.obj_8, R.drawable.obj_9, R.drawable.obj_10,
			R.drawable.obj_11, R.drawable.obj_12, R.drawable.obj_13, R.drawable.obj_14, R.drawable.obj_15,
			R.drawable.obj_16, R.drawable.obj_17, R.drawable.obj_18, R.drawable.obj_19, R.drawable.obj_20,
			R.drawable.obj_21, R.drawable.obj_22, R.drawable.obj_23, R.drawable.obj_24, R.drawable.obj_25,
			R.drawable.obj_26, R.drawable.obj_27, R.drawable.obj_28, R.drawable.obj_29, R.drawable.obj_30};

	/**
	 * Thirty thumbnails shown in the frame grid; entry i previews framePictures[i].
	 */
	public static int[] thumbnailPictures = {
			R.drawable.thumb_obj_1, R.drawable.thumb_obj_2, R.drawable.thumb_obj_3, R.drawable.thumb_obj_4, R.drawable.thumb_obj_5,
			R.drawable.thumb_obj_6, R.drawable.thumb_obj_7, R.drawable.thumb_obj_8, R.drawable.thumb_obj_9, R.drawable.thumb_obj_10,
			R.drawable.thumb_obj_11, R.drawable.thumb_obj_12, R.drawable.thumb_obj_13, R.drawable.thumb_obj_14, R.drawable.thumb_obj_15,
			R.drawable.thumb_obj_16, R.drawable.thumb_obj_17, R.drawable.thumb_obj_18, R.drawable.thumb_obj_19, R.drawable.thumb_obj_20,
			R.drawable.thumb_obj_21, R.drawable.thumb_obj_22, R.drawable.thumb_obj_23, R.drawable.thumb_obj_24, R.drawable.thumb_obj_25, 
			R.drawable.thumb_obj_26, R.drawable.thumb_obj_27, R.drawable.thumb_obj_28, R.drawable.thumb_obj_29, R.drawable.thumb_obj_30,};

}
