package com.pelvibex.like.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values that outlive the process (session, refresh and IM tokens, user id, first-run
 * flags...), kept in the app's SharedPreferences file.
 */
public class ShareUtil {

	private static final String FILE_NAME = "config";

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static void saveStringData(Context context, String key, String value) {
		sp(context).edit().putString(key, value).commit();
	}

	public static String getStringData(Context context, String key, String defValue) {
		return sp(context).getString(key, defValue);
	}

	public static void saveIntData(Context context, String key, int value) {
		sp(context).edit().putInt(key, value).commit();
	}

	public static int getIntData(Context context, String key, int defValue) {
		return sp(context).getInt(key, defValue);
	}

	public static void saveBooleanData(Context context, String key, boolean value) {
		sp(context).edit().putBoolean(key, value).commit();
	}

	public static boolean getBooleanData(Context context, String key, boolean defValue) {
		return sp(context).getBoolean(key, defValue);
	}

	public static void saveLongData(Context context, String key, long value) {
		sp(context).edit().putLong(key, value).commit();
	}
}
