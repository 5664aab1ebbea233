/*
 * Holds the street line, city and postal code of a restaurant address. Gson fills it from JSON
 * through the serialized names, and it travels between Android components as a Parcel.
 */
package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Address of the restaurant an order-history entry belongs to, as shown in the history list.
 */
public class HistoryRestaurantAddress implements Parcelable {

    @Expose
    @SerializedName("AddressLine1")
    String addressLine1;

    @Expose
    @SerializedName("City")
    String city;

    @Expose
    @SerializedName("PostalCode")
    String postalCode;

    /**
     * Gson uses this no-argument constructor when one is present. The fields stay null until Gson
     * fills them.
     */
    public HistoryRestaurantAddress() {
    }

    /**
     * Reads line, city, then postal code, in the order writeToParcel writes them.
     */
    protected HistoryRestaurantAddress(Parcel in) {
        addressLine1 = in.readString();
        city = in.readString();
        postalCode = in.readString();
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public String getCity() {
        return city;
    }

    public String getPostalCode() {
        return postalCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here has to match the read order in the Parcel constructor. Adding or
     * reordering a field on one side only would shift every later value. A null string is written
     * and read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(addressLine1);
        dest.writeString(city);
        dest.writeString(postalCode);
    }

    /**
     * Android uses this to rebuild instances, and arrays of them, from a Parcel.
     */
    public static final Creator<HistoryRestaurantAddress> CREATOR = new Creator<HistoryRestaurantAddress>() {
        @Override
        public HistoryRestaurantAddress createFromParcel(Parcel source) {
            return new HistoryRestaurantAddress(source);
        }

        @Override
        public HistoryRestaurantAddress[] newArray(int size) {
            return new HistoryRestaurantAddress[size];
        }
    };
}
