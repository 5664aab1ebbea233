/*
 * Wraps a Bitmap as a result; its size comes from BitmapUtils, and its recycle check and recycling
 * go straight to the bitmap.
 */
package com.ellaza.asyncrequest.result;

import android.graphics.Bitmap;

import com.ellaza.asyncrequest.util.BitmapUtils;

public class BitmapResult extends ObjectResult<Bitmap> implements RecyclableResult,
		SizableResult {

	public BitmapResult(Bitmap obj) {
		super(obj);
	}

	@Override
	public long getSize() {
		return BitmapUtils.getSize(mObj);
	}

	@Override
	public boolean isRecycled() {
		return mObj.isRecycled();
	}

	@Override
	public void recycle() {
		mObj.recycle();
	}

}
