package com.ellaza.asyncrequest.handlers.json;

import android.support.annotation.NonNull;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.ResultHandler;
import com.ellaza.asyncrequest.errors.ResponseError;

import java.io.IOException;
import java.io.Reader;

/**
 * handle input and return object based on Jackson json parser
 * 
 * @param <T>
 *            Type of result object
 */
public class JacksonJSONObjectParser<T> extends JacksonBaseJSONParser<T> implements ResultHandler<Reader, T> {

	/**
	 * constructor without ObjectMapper
	 * 
	 * @param clazz
	 *            result object class
	 */
	public JacksonJSONObjectParser(Class<T> clazz) {
		super(clazz, sMapper);
	}

	/**
	 * constructor with ObjectMapper
	 * 
	 * @param clazz
	 *            result object class
	 * @param mapper
	 *            ObjectMapper
	 */
	public JacksonJSONObjectParser(Class<T> clazz, ObjectMapper mapper) {
		super(clazz, mapper);
	}

	@Override
	public T handle(@NonNull RequestContext rCtx, Reader rawResult) throws ResponseError {
		T result;
		try {
			// Locks on the mapper instance; parsers built without a mapper all share the one
			// default.
			synchronized (mMapper) {
				result = mMapper.readValue(rawResult, mClazz);
			}
		}
		catch (JsonParseException e) {
			// Parse, mapping and read failures all surface as ResponseError with the cause
			// attached.
			throw new ResponseError(e);
		}
		catch (JsonMappingException e) {
			throw new ResponseError(e);
		}
		catch (IOException e) {
			throw new ResponseError(e);
		}
		finally {
			// The reader is closed even when parsing throws; a close failure is only printed and
			// never replaces the result or the thrown error.
			try {
				rawResult.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}

		return result;
	}
}
