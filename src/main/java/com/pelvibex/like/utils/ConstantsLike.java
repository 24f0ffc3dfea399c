package com.pelvibex.like.utils;

/**
 * App-wide constants and process-wide flags.
 */
public class ConstantsLike {

	/** App id given to the WeChat API (placeholder: no WeChat app is registered here). */
	public static final String WEIXIN_APP_ID = "wx0000000000000000";

	/** True until the home feed has made its first load in this process. */
	public static boolean IS_FIRST = true;

	/** Session token of a guest, who has not signed in. */
	public static String SESSION_TOKEN = "";

	/** User id put into upload names; 0 until something sets it. */
	public static int USER_ID = 0;
}
