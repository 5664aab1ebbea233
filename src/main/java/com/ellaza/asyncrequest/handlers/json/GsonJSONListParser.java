/*
 * Turns a JSON array read from a Reader into a List of the element class using Gson, holding the
 * Gson lock while it parses. Any parse failure becomes a ResponseError, and the Reader is closed
 * whether parsing succeeds or fails.
 */
package com.ellaza.asyncrequest.handlers.json;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.ResultHandler;
import com.ellaza.asyncrequest.errors.ResponseError;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GsonJSONListParser<T> extends GsonBaseJSONParser
		implements ResultHandler<Reader, List<T>> {

	/**
	 * Element class used to build the List type; it is the same class that is passed to the
	 * superclass.
	 */
	private final Class mElementClass;

	public GsonJSONListParser(Class<T> clazz) {
		super(clazz, createDefaultGson());
		mElementClass = clazz;
	}

	public GsonJSONListParser(Class clazz, Gson gson) {
		super(clazz, gson);
		mElementClass = clazz;
	}

	/**
	 * Builds the parameterized type List<elementType> at runtime, because erasure means
	 * List<T>.class cannot be written. Gson reads the element type from it to build each item. The
	 * owner is null because List is not a nested type.
	 */
	private static Type listTypeOf(final Type elementType) {
		return new ParameterizedType() {
			@Override
			public Type[] getActualTypeArguments() { return new Type[] { elementType }; }
			@Override
			public Type getRawType() { return List.class; }
			@Override
			public Type getOwnerType() { return null; }
		};
	}

	@Override
	public List<T> handle(@NonNull RequestContext rCtx, Reader rawResult) throws ResponseError {
		try {
			@SuppressWarnings({"rawtypes", "unchecked"})
			Type listType = listTypeOf(mElementClass);

			// Locks the Gson instance so that only one parse at a time runs on it, including
			// parses by other handlers that share the same Gson.
			synchronized (mGson) {
				List<T> list = mGson.fromJson(rawResult, listType);
				// The result is copied into a fresh ArrayList. If Gson yields null, as it does for
				// empty input, the constructor throws and the catch below reports it as a
				// ResponseError.
				list = new ArrayList<T>(list);

				return list;
			}
		} catch (Exception e) {
			throw new ResponseError(e);
		} finally {
			try {
				// Close errors are only printed, so they never replace the parse result or its
				// ResponseError.
				rawResult.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
