package com.pelvibex.like.utils;

import android.util.Log;

/**
 * Log helper: the app's log calls go through here to android.util.Log.
 */
public class L {

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}
}
