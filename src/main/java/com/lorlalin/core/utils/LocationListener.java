/*
 * Callback pair reporting either a found Location or the exception that kept one from being found.
 */
package com.lorlalin.core.utils;

import android.location.Location;

public interface LocationListener {
	void onFoundLocation(Location location);
	void onUnableToFindLocation(Exception e);
}
