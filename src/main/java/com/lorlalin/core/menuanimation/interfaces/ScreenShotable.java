/*
 * Contract pairing a screenshot trigger with a getter for the captured Bitmap.
 */
package com.lorlalin.core.menuanimation.interfaces;

import android.graphics.Bitmap;

public interface ScreenShotable {
    void takeScreenShot();
    Bitmap getBitmap();
}
