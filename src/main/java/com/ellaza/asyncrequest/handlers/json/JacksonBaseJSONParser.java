/*
 * Keeps the target class and Jackson mapper for the JSON parsers; sMapper is the default they
 * share and lock on.
 */
package com.ellaza.asyncrequest.handlers.json;

import com.fasterxml.jackson.databind.ObjectMapper;

public class JacksonBaseJSONParser<T> {
	protected final Class<T>	mClazz;
	protected final ObjectMapper	mMapper;

	protected static final ObjectMapper	sMapper	= new ObjectMapper();

	protected JacksonBaseJSONParser(Class<T> clazz, ObjectMapper mapper) {
		this.mClazz = clazz;
		this.mMapper = mapper;
	}
}
