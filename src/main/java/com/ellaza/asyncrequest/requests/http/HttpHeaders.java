package com.ellaza.asyncrequest.requests.http;

/**
 * Some useful HTTP headers
 * 
 */
public interface HttpHeaders {

	/**
	 * Header names match case-insensitively in HTTP.
	 */
	public static final String HEADER_CONTENT_TYPE = "Content-Type";

}
