package com.dalribex.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtil {

	/**
	 * Decodes the picture file, sampled down by powers of two while it is still larger than
	 * height x width (px). Null when the file cannot be decoded.
	 */
	public static Bitmap getimage(String path, int height, int width) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (height > 0 && width > 0
				&& (options.outHeight / (sample * 2) >= height || options.outWidth / (sample * 2) >= width)) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
