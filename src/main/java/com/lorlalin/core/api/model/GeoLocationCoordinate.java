/*
 * Holds a restaurant's latitude and longitude, filled by Gson from the JSON keys or rebuilt from a
 * Parcel as two doubles.
 */
package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Position of a restaurant, parsed by Gson and carried inside Restaurant's Parcel.
 */
public class GeoLocationCoordinate implements Parcelable, Serializable {

    /**
     * A fixed serial version stops Java serialization from deriving one from the class shape;
     * changing it makes copies serialized earlier unreadable.
     */
    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName("Latitude")
    double latitude;

    /**
     * Gson leaves this at 0.0 when the JSON omits Longitude, so a missing value reads as a real
     * coordinate.
     */
    @Expose
    @SerializedName("Longitude")
    double longitude;

    public GeoLocationCoordinate() {
    }

    /**
     * Reads latitude, then longitude, in the order writeToParcel writes them.
     */
    protected GeoLocationCoordinate(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes latitude first and longitude second, the order the Parcel constructor reads them;
        // swapping either side would swap the two values on read.
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    /**
     * Android finds this field by the name CREATOR when rebuilding instances or arrays from a
     * Parcel.
     */
    public static final Creator<GeoLocationCoordinate> CREATOR = new Creator<GeoLocationCoordinate>() {
        @Override
        public GeoLocationCoordinate createFromParcel(Parcel source) {
            return new GeoLocationCoordinate(source);
        }

        @Override
        public GeoLocationCoordinate[] newArray(int size) {
            return new GeoLocationCoordinate[size];
        }
    };
}
