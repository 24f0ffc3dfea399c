package com.pelvibex.like.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Turns the server's JSON answers into the domain classes.
 */
public class JsonUtil {

	private static final Gson GSON = new Gson();

	/**
	 * @return the bean, or null when the text is empty or not JSON of that shape (callers test
	 *         for null)
	 */
	public static <T> T parseJsonToBean(String json, Class<T> clazz) {
		if (json == null) {
			return null;
		}
		try {
			return GSON.fromJson(json, clazz);
		} catch (JsonParseException e) {
			return null;
		}
	}
}
