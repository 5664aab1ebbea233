package com.lorlalin.core.utils;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

/**
 * Display measurements.
 */
public class DisplayUtils {

    /**
     * The size of the default display in pixels: x is the width and y the height, in the current
     * orientation.
     */
    public static Point getDisplaySize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        return size;
    }
}
