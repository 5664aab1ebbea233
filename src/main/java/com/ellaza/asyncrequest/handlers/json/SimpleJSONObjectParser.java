/*
 * Parses a response string into an org.json JSONObject. Text that is not a valid JSON object
 * raises JSONException, which is rethrown wrapped in ResponseHandleError.
 */
package com.ellaza.asyncrequest.handlers.json;

import android.support.annotation.NonNull;

import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.ResultHandler;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.errors.ResponseHandleError;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleJSONObjectParser implements ResultHandler<String, JSONObject> {

	@Override
	public JSONObject handle(@NonNull RequestContext rCtx, String rawResult) throws ResponseError {
		try {
			return new JSONObject(rawResult);
		} catch (JSONException e) {
			throw new ResponseHandleError(e);
		}
	}

}
