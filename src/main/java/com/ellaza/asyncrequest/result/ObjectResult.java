package com.ellaza.asyncrequest.result;

/**
 * Holds a request result in a final field. A null object marks an empty result.
 */
public class ObjectResult<T> {
	
	protected final T mObj;
	
	public ObjectResult(T obj) {
		mObj = obj;
	}
	
	/**
	 * Get request result
	 */
	public final T getObject() {
		return mObj;
	}
	
	/**
	 * Check is result was empty (for example no data present by request)
	 */
	public final boolean isEmpty() {
		return mObj == null;
	}

}
