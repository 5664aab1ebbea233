/*
 * Lets a result report and release its recycled state, as BitmapResult does.
 */
package com.ellaza.asyncrequest.result;

public interface RecyclableResult {
	
	boolean isRecycled();
	void recycle();

}
