/*
 * Holds a service charge as read from JSON, with label, order type and type as strings, a double
 * amount and a percentage flag, and carries it through Android parcels and Java serialization.
 */
package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ServiceCharge implements Serializable, Parcelable {
    /**
     * Java serialization rejects a stream whose stored value differs from this one.
     */
    private static final long serialVersionUID = 17L;

    @Expose
    @SerializedName("IsPercentage")
    boolean isPercentage;

    @Expose
    @SerializedName("Label")
    String label;

    @Expose
    @SerializedName("OrderType")
    String orderType;

    @Expose
    @SerializedName("ServiceCharge")
    double serviceCharge;

    @Expose
    @SerializedName("Type")
    String type;

    /**
     * Reads fields in the order writeToParcel writes them: the flag as an int, then label, order
     * type, the amount as a double, and type. A positive int reads back as true.
     */
    public ServiceCharge(Parcel in) {
        isPercentage = in.readInt() > 0;
        label = in.readString();
        orderType = in.readString();
        serviceCharge = in.readDouble();
        type = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(isPercentage ? 1 : 0);
        dest.writeString(label);
        dest.writeString(orderType);
        // Writing a double keeps the full precision of the parsed amount across the parcel.
        dest.writeDouble(serviceCharge);
        dest.writeString(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ServiceCharge> CREATOR = new Creator<ServiceCharge>() {
        @Override
        public ServiceCharge createFromParcel(Parcel in) {
            return new ServiceCharge(in);
        }

        @Override
        public ServiceCharge[] newArray(int size) {
            return new ServiceCharge[size];
        }
    };

    public boolean isPercentage() {
        return false;
    }

    public String getLabel() {
        return label;
    }

    public double getServiceCharge() {
        return serviceCharge;
    }

    public String getOrderType() {
        return orderType;
    }

    public String getType() {
        return type;
    }
}
