package com.pelvibex.like.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files on the external storage: where they go and how a bitmap is written there.
 */
public class FileUtil {

	/** The external storage directory (the name keeps its old spelling; callers use it). */
	public static final String SDCARD_PAHT = Environment.getExternalStorageDirectory().getPath();

	/**
	 * Writes the bitmap to path, as PNG when the path ends in ".png" and JPEG otherwise, at the
	 * given quality. A null bitmap writes nothing. Returns whether the file was written.
	 */
	public static boolean writeImage(Bitmap bitmap, String destPath, int quality) {
		if (bitmap == null) {
			return false;
		}
		File file = new File(destPath);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		Bitmap.CompressFormat format = destPath.toLowerCase().endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			return bitmap.compress(format, quality, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
