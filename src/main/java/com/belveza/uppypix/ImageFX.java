/*
 * Makes grayscale or sepia copies of a bitmap. Both public methods share one loop that reads every
 * pixel into an int array and rewrites each colour from its red, green and blue, keeping alpha. A
 * new ARGB_8888 bitmap is built from the array, so the source is never changed.
 */
package com.belveza.uppypix;

import android.graphics.Bitmap;
import android.graphics.Color;

//Photo filters: each returns a new bitmap computed pixel by pixel from the source
public class ImageFX {

	public static Bitmap ToGrayscale(Bitmap source) {
		return Filter(source, false);
	}

	public static Bitmap ToSepia(Bitmap source) {
		return Filter(source, true);
	}

	private static Bitmap Filter(Bitmap source, boolean sepia) {
		int w = source.getWidth();
		int h = source.getHeight();
		// The whole image is held as w × h ints at once; a 1000 × 1000 bitmap needs a million
		// entries.
		int[] pixels = new int[w * h];
		source.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			int r = Color.red(p), g = Color.green(p), b = Color.blue(p);
			if (sepia) {
				// Sepia sums can pass 255, so each channel is clamped: pure white gives 255 ×
				// 1.351 ≈ 344 for red, stored as 255.
				pixels[i] = Color.argb(Color.alpha(p), Math.min(255, (int) (r * .393 + g * .769 + b * .189)),
						Math.min(255, (int) (r * .349 + g * .686 + b * .168)), Math.min(255, (int) (r * .272 + g * .534 + b * .131)));
			} else {
				// These weights add up to 1.0, so gray stays within 0..255 and needs no clamp.
				int gray = (int) (r * .299 + g * .587 + b * .114);
				pixels[i] = Color.argb(Color.alpha(p), gray, gray, gray);
			}
		}
		return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
	}
}
