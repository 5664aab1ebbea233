package com.lorlalin.core.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Gets the device location from the platform LocationManager (GPS and network providers) and
 * passes each fix to a LocationListener. If no provider is enabled, or location permission is
 * missing, the listener's onUnableToFindLocation gets the reason.
 */
public class LocationHelper {

    /** Updates come at most once a minute, or sooner after a move of 100 metres. */
    private static final long MIN_UPDATE_TIME_MS = 60 * 1000;
    private static final float MIN_UPDATE_DISTANCE_M = 100;

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final LocationManager mLocationManager;
    private final LocationListener mListener;

    private final android.location.LocationListener mPlatformListener = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            mListener.onFoundLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationHelper(Context context, LocationListener listener) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mListener = listener;
    }

    /**
     * Starts updates from every enabled provider; they are delivered on the main thread until
     * stopRetrievingLocation.
     */
    public void startRetrievingLocation() {
        try {
            boolean requested = false;
            for (String provider : PROVIDERS) {
                if (mLocationManager.isProviderEnabled(provider)) {
                    mLocationManager.requestLocationUpdates(provider, MIN_UPDATE_TIME_MS, MIN_UPDATE_DISTANCE_M,
                            mPlatformListener, Looper.getMainLooper());
                    requested = true;
                }
            }
            if (!requested) {
                mListener.onUnableToFindLocation(new Exception("No location provider is enabled"));
            }
        } catch (SecurityException e) {
            mListener.onUnableToFindLocation(e);
        }
    }

    public void stopRetrievingLocation() {
        mLocationManager.removeUpdates(mPlatformListener);
    }

    /**
     * The most recent fix any provider holds, or null when there is none or location permission
     * is missing.
     */
    public Location getLastKnownLocation() {
        Location best = null;
        try {
            for (String provider : PROVIDERS) {
                Location location = mLocationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }
}
