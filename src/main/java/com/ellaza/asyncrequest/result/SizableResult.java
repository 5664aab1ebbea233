/*
 * Reports a result's size as a long; BitmapResult computes it through BitmapUtils.
 */
package com.ellaza.asyncrequest.result;

public interface SizableResult {
	
	long getSize();
	
}
