package com.pelvibex.like.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast helper.
 */
public class T {

	/**
	 * Shows message for duration (Toast.LENGTH_SHORT or Toast.LENGTH_LONG).
	 */
	public static void show(Context context, CharSequence message, int duration) {
		Toast.makeText(context, message, duration).show();
	}
}
