/*
 * Deserializes a single JSON value from a Reader into the configured class with Gson. It holds the
 * Gson lock while parsing, wraps any failure in ResponseError and closes the Reader in a finally
 * block.
 */
package com.ellaza.asyncrequest.handlers.json;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.ResultHandler;
import com.ellaza.asyncrequest.errors.ResponseError;

import java.io.IOException;
import java.io.Reader;

public class GsonJSONObjectParser<T> extends GsonBaseJSONParser
		implements ResultHandler<Reader, T> {

	public GsonJSONObjectParser(Class<T> clazz) {
		super(clazz, createDefaultGson());
	}

	public GsonJSONObjectParser(Class clazz, Gson gson) {
		super(clazz, gson);
	}

	@Override
	public T handle(@NonNull RequestContext rCtx, Reader rawResult) throws ResponseError {
		try {
			synchronized (mGson) {
				@SuppressWarnings("unchecked")
				Class<T> clazz = mClazz;
				// Gson can return null here, for example on empty input, and that null goes back
				// to the caller unchanged.
				return mGson.fromJson(rawResult, clazz);
			}
		} catch (Exception e) {
			throw new ResponseError(e);
		} finally {
			try {
				rawResult.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
