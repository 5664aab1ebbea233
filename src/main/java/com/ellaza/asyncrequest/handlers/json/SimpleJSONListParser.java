/*
 * Parses a response string as a JSON array and returns its elements as a list of JSONObjects in
 * array order. Array parsing is delegated to SimpleJSONArrayParser, whose ResponseHandleError
 * passes straight through this method.
 */
package com.ellaza.asyncrequest.handlers.json;

import android.support.annotation.NonNull;

import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.ResultHandler;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.errors.ResponseHandleError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimpleJSONListParser implements ResultHandler<String, List<JSONObject>> {

	/**
	 * Holds no state, so one shared instance serves every call.
	 */
	private static final SimpleJSONArrayParser JSON_ARRAY_PARSER = new SimpleJSONArrayParser();

	@Override
	public List<JSONObject> handle(@NonNull RequestContext rCtx, String rawResult)
			throws ResponseError {
		try {
			JSONArray jsonArray = JSON_ARRAY_PARSER.handle(rCtx, rawResult);
			int len = jsonArray.length();
			List<JSONObject> result = new ArrayList<JSONObject>(len);
			for (int i = 0; i < len; i++) {
				// An element that is not a JSON object throws JSONException, so a single
				// non-object element fails the whole list.
				result.add(jsonArray.getJSONObject(i));
			}
			return result;
		} catch (JSONException e) {
			throw new ResponseHandleError(e);
		}
	}

}
