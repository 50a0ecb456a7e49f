package com.pelverio.pipmagazine.bitmapUtils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs the editor's background layer.
 */
public class BlurPIPUtils {

	public BlurPIPUtils(Context context) {
	}

	/**
	 * Returns a blurred copy: three box blurs of the given radius along the rows and then the
	 * columns, close to a Gaussian blur.
	 */
	public Bitmap fastblur(Bitmap source, int radius) {
		int w = source.getWidth(), h = source.getHeight();
		int[] pixels = new int[w * h];
		source.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int pass = 0; pass < 3; pass++) {
			boxBlur(pixels, h, w, 1, w, radius);
			boxBlur(pixels, w, h, w, 1, radius);
		}
		Bitmap blurred = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		blurred.setPixels(pixels, 0, w, 0, 0, w, h);
		return blurred;
	}

	/**
	 * Replaces each pixel of each line by the mean of the pixels within radius along it; past the
	 * ends the edge pixel repeats. Line l starts at l * lineStep, its pixels are step apart.
	 */
	private static void boxBlur(int[] pixels, int lines, int length, int step, int lineStep,
			int radius) {
		int[] line = new int[length];
		int n = 2 * radius + 1;
		for (int l = 0; l < lines; l++) {
			for (int i = 0; i < length; i++)
				line[i] = pixels[l * lineStep + i * step];
			int[] sum = new int[4];
			for (int i = -radius; i <= radius; i++)
				add(sum, line[Math.max(0, Math.min(length - 1, i))], 1);
			for (int i = 0; i < length; i++) {
				pixels[l * lineStep + i * step] = sum[0] / n << 24 | sum[1] / n << 16
						| sum[2] / n << 8 | sum[3] / n;
				add(sum, line[Math.min(length - 1, i + radius + 1)], 1);
				add(sum, line[Math.max(0, i - radius)], -1);
			}
		}
	}

	private static void add(int[] sum, int color, int sign) {
		for (int c = 0; c < 4; c++)
			sum[c] += sign * (color >>> (24 - 8 * c) & 0xff);
	}
}
