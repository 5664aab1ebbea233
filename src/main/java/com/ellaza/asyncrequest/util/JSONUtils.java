package com.ellaza.asyncrequest.util;

import com.ellaza.asyncrequest.result.JSONObjectResult;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * org.json lookups that give a default instead of throwing, and the mapping of a JSONObject onto
 * a JSONObjectResult subclass through its (JSONObject) constructor.
 */
public class JSONUtils {

	public static String getString(JSONObject obj, String key) {
		return getString(obj, key, null);
	}

	public static String getString(JSONObject obj, String key, String defaultValue) {
		return obj != null && obj.has(key) && !obj.isNull(key) ? obj.optString(key, defaultValue) : defaultValue;
	}

	public static String getString(JSONArray arr, int index) {
		return arr != null && !arr.isNull(index) ? arr.optString(index, null) : null;
	}

	public static int getInt(JSONObject obj, String key, int defaultValue) {
		return obj != null ? obj.optInt(key, defaultValue) : defaultValue;
	}

	public static long getLong(JSONObject obj, String key, long defaultValue) {
		return obj != null ? obj.optLong(key, defaultValue) : defaultValue;
	}

	public static double getDouble(JSONObject obj, String key, double defaultValue) {
		return obj != null ? obj.optDouble(key, defaultValue) : defaultValue;
	}

	public static boolean getBool(JSONObject obj, String key, boolean defaultValue) {
		return obj != null ? obj.optBoolean(key, defaultValue) : defaultValue;
	}

	public static JSONObject getJSONObject(JSONObject obj, String key) {
		return obj != null ? obj.optJSONObject(key) : null;
	}

	public static JSONObject getJSONObject(JSONArray arr, int index) {
		return arr != null ? arr.optJSONObject(index) : null;
	}

	public static JSONArray getJSONArray(JSONObject obj, String key) {
		return obj != null ? obj.optJSONArray(key) : null;
	}

	public static <T extends JSONObjectResult> T createJSONObjectResult(JSONObject obj, Class<T> clazz) {
		try {
			return clazz.getConstructor(JSONObject.class).newInstance(obj);
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot create " + clazz.getName(), e);
		}
	}
}
