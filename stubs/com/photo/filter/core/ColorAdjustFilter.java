// Replacement for the image-filter library that no registry serves: brightness and contrast on
// ARGB pixels, with only the members ImageFilter calls.
package com.photo.filter.core;

public class ColorAdjustFilter {

	private float brightness;
	private float contrast;

	/** Adds value x 255 to red, green and blue; 0 leaves a pixel as it is. */
	public void setBrightness(float value) {
		brightness = value;
	}

	/** Multiplies each channel's distance from 128 by 1 + value; 0 leaves a pixel as it is. */
	public void setContrast(float value) {
		contrast = value;
	}

	/** Returns a new array of filtered ARGB pixels; alpha is kept and the input is not changed. */
	public int[] filter(int[] pixels, int width, int height) {
		int[] result = new int[width * height];
		for (int i = 0; i < result.length; i++) {
			int pixel = pixels[i];
			result[i] = (pixel & 0xff000000) | (adjust(pixel >> 16) << 16)
					| (adjust(pixel >> 8) << 8) | adjust(pixel);
		}
		return result;
	}

	private int adjust(int channel) {
		float value = ((channel & 0xff) - 128) * (1 + contrast) + 128 + brightness * 255;
		return Math.max(0, Math.min(255, Math.round(value)));
	}
}
