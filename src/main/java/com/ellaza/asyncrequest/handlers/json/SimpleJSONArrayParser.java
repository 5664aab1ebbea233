/*
 * Parses a response string into an org.json JSONArray. Text that is not a valid JSON array raises
 * JSONException, which is rethrown wrapped in ResponseHandleError.
 */
package com.ellaza.asyncrequest.handlers.json;

import android.support.annotation.NonNull;

import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.ResultHandler;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.errors.ResponseHandleError;

import org.json.JSONArray;
import org.json.JSONException;

public class SimpleJSONArrayParser implements ResultHandler<String, JSONArray> {

	@Override
	public JSONArray handle(@NonNull RequestContext rCtx, String rawResult) throws ResponseError {
		try {
			return new JSONArray(rawResult);
		} catch (JSONException e) {
			throw new ResponseHandleError(e);
		}
	}

}
