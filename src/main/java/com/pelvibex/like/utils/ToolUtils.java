package com.pelvibex.like.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Names for uploaded files: the extension of a path and the MD5 of a name.
 */
public class ToolUtils {

	/** The text after the last '.' of the file name, without the dot; "" when there is none. */
	public static String getExtensionName(String filename) {
		if (filename == null) {
			return "";
		}
		int slash = filename.lastIndexOf('/');
		int dot = filename.lastIndexOf('.');
		if (dot > slash && dot < filename.length() - 1) {
			return filename.substring(dot + 1);
		}
		return "";
	}

	/** The MD5 of the UTF-8 bytes of s as 32 lower-case hex digits. */
	public static String MD5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
