package com.pelvibex.like.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Unit conversions and the display form of server times.
 */
public class CommonUtil {

	/** dp to px at the screen's density, rounded. */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int dp2px(Context context, int dp) {
		return dip2px(context, dp);
	}

	/**
	 * A server time (seconds since the epoch, as text) as a relative time: 刚刚 within a minute,
	 * then minutes, hours and days ago, and the date after 30 days.
	 */
	public static String getStandardDate(String timeStr) {
		long t = Long.parseLong(timeStr.trim()) * 1000;
		long time = System.currentTimeMillis() - t;
		long minutes = time / 60000;
		long hours = minutes / 60;
		long days = hours / 24;
		if (days > 30) {
			return new SimpleDateFormat("yyyy-MM-dd").format(new Date(t));
		} else if (days > 0) {
			return days + "天前";
		} else if (hours > 0) {
			return hours + "小时前";
		} else if (minutes > 0) {
			return minutes + "分钟前";
		}
		return "刚刚";
	}
}
