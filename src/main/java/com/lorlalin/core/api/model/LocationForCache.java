/*
 * Read-only value holding latitude, longitude and accuracy, built either from raw numbers or from
 * an Android Location. equals and hashCode cover all three values, so two instances with identical
 * values compare equal and hash alike.
 */
package com.lorlalin.core.api.model;

import android.location.Location;

public class LocationForCache {
    private double mLatitude = 0d;
    private double mLongitude = 0d;
    private float mAccuracy = 0f;

    public LocationForCache(double latitude, double longitude, float accuracy) {
        this.mLatitude = latitude;
        this.mLongitude = longitude;
        this.mAccuracy = accuracy;
    }

    /**
     * A null Location leaves all three values at their zero initial values instead of throwing.
     */
    public LocationForCache(Location location) {
        if(location != null){
            this.mLatitude = location.getLatitude();
            this.mLongitude = location.getLongitude();
            this.mAccuracy = location.getAccuracy();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LocationForCache that = (LocationForCache) o;

        // Double.compare is exact, unlike ==: 0.0 and -0.0 count as different, and NaN equals NaN.
        if (Double.compare(that.mLatitude, mLatitude) != 0) return false;
        if (Double.compare(that.mLongitude, mLongitude) != 0) return false;
        if (Float.compare(that.mAccuracy, mAccuracy) != 0) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        temp = Double.doubleToLongBits(mLatitude);
        result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(mLongitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        // -0.0f != +0.0f is false, so both zeros hash to 0. Equal objects therefore still hash
        // alike, even though equals tells the two zeros apart.
        result = 31 * result + (mAccuracy != +0.0f ? Float.floatToIntBits(mAccuracy) : 0);
        return result;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public float getAccuracy() {
        return mAccuracy;
    }
}
