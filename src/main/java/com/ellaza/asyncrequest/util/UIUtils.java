package com.ellaza.asyncrequest.util;

import android.os.Looper;

public class UIUtils {

	public static boolean isMainThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}
}
