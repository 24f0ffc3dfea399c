package com.pelvibex.like.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;

/**
 * Bitmaps for sharing and showing: shrinking, cropping, sampled decoding and saving.
 */
public class BitmapUtils {

	/**
	 * Saves the bitmap as PNG to &lt;external storage&gt;/name.png, overwriting any file there.
	 * Writes before it returns.
	 */
	public static void saveBitmap(String name, Bitmap bitmap) {
		FileUtil.writeImage(bitmap, new File(Environment.getExternalStorageDirectory().getPath(), name + ".png").getPath(), 100);
	}

	/**
	 * A smaller copy: each side halved level times (level 1 halves, level 2 quarters), at
	 * least 1 pixel. A level below 1 counts as 1, so the result is always smaller than a
	 * bitmap larger than 1x1.
	 */
	public static Bitmap getBitmap(Bitmap bitmap, int level) {
		int shift = Math.max(level, 1);
		int w = Math.max(bitmap.getWidth() >> shift, 1);
		int h = Math.max(bitmap.getHeight() >> shift, 1);
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	/**
	 * The share card cut to the screen: at most width wide, and, when both heights are known
	 * (above 0), only the top part in the proportion height / measuredHeight of the laid-out to
	 * the measured height. Unknown heights keep the whole height; a width of 0 keeps the whole
	 * width.
	 */
	public static Bitmap ImageCrop(Bitmap bitmap, int measuredHeight, int height, int width) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int cropW = width > 0 ? Math.min(width, w) : w;
		int cropH = h;
		if (measuredHeight > 0 && height > 0 && height < measuredHeight) {
			cropH = Math.max((int) ((long) h * height / measuredHeight), 1);
		}
		if (cropW == w && cropH == h) {
			return bitmap;
		}
		return Bitmap.createBitmap(bitmap, 0, 0, cropW, cropH);
	}

	/**
	 * Decodes the file sampled down by a power of two so that it is no smaller than
	 * reqWidth x reqHeight; a size of 0 or less (a view not laid out yet) decodes at full size.
	 * Null when the file is no picture.
	 */
	public static Bitmap getSmallBitmap(String filePath, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		if (reqWidth <= 0 || reqHeight <= 0) {
			return inSampleSize;
		}
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
