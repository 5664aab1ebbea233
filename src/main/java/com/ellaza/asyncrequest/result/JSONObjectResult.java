/*
 * Wraps a JSONObject and reads typed values from it through JSONUtils, with each getter taking a
 * default for a missing key. Nested objects can be wrapped as further JSONObjectResult subclasses,
 * which are cached per key. findString walks a dot separated path down through nested objects. The
 * object crosses a Parcel as its JSON text, and BaseCreator rebuilds it, so subclass creators only
 * supply createNew.
 */
package com.ellaza.asyncrequest.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.ellaza.asyncrequest.util.JSONUtils;

import java.lang.reflect.Array;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectResult extends JSONResult<JSONObject> implements Parcelable {
	
	/**
	 * Maps each key to the wrapped result built for it; it is created on first use of
	 * getJSONObjectResult, so a result that never wraps nested objects carries no map.
	 */
	private HashMap<String, Object> mJSONResultCache;
	
	public JSONObjectResult(JSONObject obj) {
		super(obj);
	}
	
	public long getId() {
		// The key comes from getIdKey so a subclass can point getId at another field; 0 is passed
		// as the default.
		return JSONUtils.getLong(mObj, getIdKey(), 0);
	}
	
	protected String getIdKey() {
		return "id";
	}
	
	public String getString(String param, String defaultValue) {
		return JSONUtils.getString(mObj, param, defaultValue);
	}
	
	public int getInt(String param, int defaultValue) {
		return JSONUtils.getInt(mObj, param, defaultValue);
	}
	
	public long getLong(String param, long defaultValue) {
		return JSONUtils.getLong(mObj, param, defaultValue);
	}
	
	public double getDouble(String param, double defaultValue) {
		return JSONUtils.getDouble(mObj, param, defaultValue);
	}
	
	public boolean getBool(String param, boolean defaultValue) {
		return JSONUtils.getBool(mObj, param, defaultValue);
	}
	
	public JSONObject getJSONObject(String param) {
		return JSONUtils.getJSONObject(mObj, param);
	}
	
	public JSONArray getJSONArray(String param) {
		return JSONUtils.getJSONArray(mObj, param);
	}
	
	@SuppressWarnings("unchecked")
	public <T extends JSONObjectResult> T getJSONObjectResult(String param, Class<T> clazz) {
		final JSONObject jsonObj = getJSONObject(param);
		// A missing value yields null and nothing is cached, so a later call looks the key up
		// again.
		if(jsonObj == null)
			return null;
		
		T jsonObjResult;
		if(mJSONResultCache == null) {
			mJSONResultCache = new HashMap<String, Object>();
			jsonObjResult = JSONUtils.createJSONObjectResult(jsonObj, clazz);
			
			mJSONResultCache.put(param, jsonObjResult);
		} else {
			// The cache is keyed by param alone, so a later call with the same key gets the
			// instance built by the first call, whatever clazz it passes.
			Object cachedResult = mJSONResultCache.get(param);
			if(cachedResult == null) {
				jsonObjResult = JSONUtils.createJSONObjectResult(jsonObj, clazz);
				mJSONResultCache.put(param, jsonObjResult);
			} else {
				jsonObjResult = (T) cachedResult;
			}
		}

		return jsonObjResult;
	}

	@Override
	public String asString() {
		return mObj == null ? null : mObj.toString();
	}
	
	public JSONObject asJSONObject() {
		return mObj;
	}

	@Override
	public String findString(String paramPath) {
		// Splits at the last dot: for "a.b.c" the prefix "a.b" is resolved to a nested object and
		// "c" is read from it as a string; a path with no dot reads straight from the wrapped
		// object.
		final int dotPos = paramPath.lastIndexOf('.');
		JSONObject jsonObj = mObj;
		if(dotPos != -1) {
			jsonObj = findJSONObject(jsonObj, paramPath.substring(0, dotPos), 0);
			paramPath = paramPath.substring(dotPos + 1);
		}
		// Null when any object along the path is missing.
		if(jsonObj == null)
			return null;
		return JSONUtils.getString(jsonObj, paramPath, null);
	}

	@Override
	public int findInt(String paramPath) {
		return 0;
	}
	
	private JSONObject findJSONObject(JSONObject obj, String paramPath, int startIndex) {
		// Walks one segment at a time: for "a.b" it looks up "a" in obj, then "b" in that object.
		int dotPos = paramPath.indexOf('.');
		if(dotPos >= 0) {
			JSONObject jsonObj = JSONUtils.getJSONObject(obj, paramPath.substring(0, dotPos)); 
			if(jsonObj == null)
				return null;
			return findJSONObject(jsonObj, paramPath.substring(dotPos + 1), 0);
		}
		return JSONUtils.getJSONObject(obj, paramPath);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the JSON text is written, so the result cache starts empty again after unparceling.
		dest.writeString(mObj.toString());
	}
	
	protected static JSONObject createFromParcel(Parcel source) {
		final String json = source.readString();
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
			// Malformed text is rethrown unchecked because Creator.createFromParcel cannot declare
			// JSONException.
			throw new RuntimeException(e);
		}
	}
	
	public static abstract class BaseCreator<T extends Parcelable> implements Creator<T> {

		@SuppressWarnings("unchecked")
		@Override
		public T[] newArray(int size) {
			// Creates an array of the creator's declared type argument, or a Parcelable array when it is unknown.
			Class<?> componentType = Parcelable.class;
			// For an anonymous BaseCreator<JSONObjectResult> the generic superclass is
			// BaseCreator<JSONObjectResult>, so the array is a JSONObjectResult[]; a type argument
			// that is itself a type variable leaves Parcelable.
			final Type superType = getClass().getGenericSuperclass();
			if(superType instanceof ParameterizedType) {
				final Type arg = ((ParameterizedType) superType).getActualTypeArguments()[0];
				if(arg instanceof Class)
					componentType = (Class<?>) arg;
			}
			return (T[]) Array.newInstance(componentType, size);
		}

		@Override
		public T createFromParcel(Parcel source) {
			// The JSON text is parsed by the static helper, and createNew picks the concrete
			// result type.
			return createNew(JSONObjectResult.createFromParcel(source));
		}
		
		public abstract T createNew(JSONObject jsonObj);
		
	}
	
	public static final BaseCreator<JSONObjectResult> CREATOR = new BaseCreator<JSONObjectResult>() {
		@Override
		public JSONObjectResult createNew(JSONObject jsonObj) {
			return new JSONObjectResult(jsonObj);
		}
	};

}
