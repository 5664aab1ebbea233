package com.ellaza.asyncrequest.util;

import android.graphics.Bitmap;

public class BitmapUtils {

	/**
	 * Bytes the bitmap's pixels take.
	 */
	public static long getSize(Bitmap bitmap) {
		return bitmap.getByteCount();
	}
}
