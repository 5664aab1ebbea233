/*
 * Base for results that wrap JSON, can be searched by dot separated path and can be rendered as
 * text. EMPTY wraps nothing: its find methods throw NullPointerException with a fixed message, and
 * its asString returns null, so callers can tell it apart from a real result.
 */
package com.ellaza.asyncrequest.result;

public abstract class JSONResult<T> extends ObjectResult<T> {
	
	public static final JSONResult<?> EMPTY = new JSONResult<Void>(null) {
		private static final String MSG_EMPTY_RESULT = "Result is empty";
		@Override
		public String findString(String paramPath) {
			throw new NullPointerException(MSG_EMPTY_RESULT);
		}
		@Override
		public int findInt(String paramPath) {
			throw new NullPointerException(MSG_EMPTY_RESULT);
		}
		@Override
		public String asString() {
			return null;
		}
	};
	
	public JSONResult(T obj) {
		super(obj);
	}
	
	/**
	 * Get parameter as String using dot separated path
	 */
	public abstract String findString(String paramPath);
	/**
	 * Get parameter as int using dot separated path
	 */
	public abstract int findInt(String paramPath);
	public abstract String asString();
	
	public static class ParamPathBuilder {
		
	}

}
