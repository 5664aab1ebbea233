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
import java.util.ArrayList;
import java.util.List;

/**
 * handle input and return a list of objects based on Jackson json parser
 * 
 * @param <T>
 *            Type of list element
 */
public class JacksonJSONListParser<T> extends JacksonBaseJSONParser<T> implements ResultHandler<Reader, List<T>> {

	/**
	 * constructor without ObjectMapper
	 * 
	 * @param clazz
	 *            result object class
	 */
	public JacksonJSONListParser(Class<T> clazz) {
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
	public JacksonJSONListParser(Class<T> clazz, ObjectMapper mapper) {
		super(clazz, mapper);
	}

	@Override
	public List<T> handle(@NonNull RequestContext rCtx, Reader rawResult) throws ResponseError {
		List<T> result;
		try {
			// Locks on the mapper instance, so parsers that share a mapper never parse at the same
			// time.
			synchronized (mMapper) {
				// The collection type carries mClazz so each element is bound as T rather than as
				// a generic map.
				List<T> rawList = mMapper.readValue(rawResult,
						mMapper.getTypeFactory().constructCollectionType(List.class, mClazz));
				// Copied into an ArrayList, so callers always get an ArrayList whatever list type
				// Jackson built.
				result = new ArrayList<T>(rawList);
			}
		}
		catch (JsonParseException e) {
			throw new ResponseError(e);
		}
		catch (JsonMappingException e) {
			throw new ResponseError(e);
		}
		catch (IOException e) {
			throw new ResponseError(e);
		}
		finally {
			// The reader is closed on success and on failure alike; a failing close is only
			// printed and never hides the result or the ResponseError.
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
