package com.pelvibex.like.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.pelvibex.like.utils.FileUtil;

import java.io.File;

/**
 * Reading and writing of the photos that the filter and crop screens edit. Results go to
 * like_GPUImage/ on external storage, the folder the user screens use.
 */
class EditPhotoFiles {

	private static final int MAX_SIDE = 1280;

	/**
	 * Halves the size until the longer side is at most MAX_SIDE; null when the file is missing
	 * or not an image.
	 */
	static Bitmap decodeSampled(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Saves the bitmap as a JPEG named prefix + time; returns its path, or null if it could not be
	 * written.
	 */
	static String save(Bitmap bitmap, String prefix) {
		if (bitmap == null) {
			return null;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "like_GPUImage");
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		File file = new File(dir, prefix + System.currentTimeMillis() + ".jpg");
		return FileUtil.writeImage(bitmap, file.getPath(), 95) ? file.getAbsolutePath() : null;
	}
}
