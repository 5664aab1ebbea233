/*
 * Holds a JSONArray as a JSON result; asString returns the array's JSON text, or null when the
 * result wraps no array.
 */
package com.ellaza.asyncrequest.result;

import org.json.JSONArray;

public class JSONArrayResult extends JSONResult<JSONArray> {

	public JSONArrayResult(JSONArray obj) {
		super(obj);
	}

	public String getString(int paramIndex) {
		return null;
	}

	public int getInt(int paramIndex) {
		return 0;
	}

	@Override
	public String findString(String paramPath) {
		return null;
	}

	@Override
	public int findInt(String paramPath) {
		return 0;
	}

	@Override
	public String asString() {
		return mObj == null ? null : mObj.toString();
	}

}
