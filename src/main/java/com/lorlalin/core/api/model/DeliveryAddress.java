package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A postal code a restaurant delivers to, with its delivery charge. The order flow also keeps the
 * customer's chosen address here; it is cached per restaurant in OrderCacheManager, so it is
 * Serializable as well as Parcelable. A charge of -1 means none has been fetched yet.
 */
public class DeliveryAddress implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName("PostalCode")
    String postalCode;

    @Expose
    @SerializedName("DeliveryCharge")
    double deliveryCharge = -1;

    @Expose
    @SerializedName("Address")
    Address address;

    public DeliveryAddress() {
    }

    /**
     * Reads postal code, charge, then the address, in the order writeToParcel writes them.
     */
    protected DeliveryAddress(Parcel in) {
        postalCode = in.readString();
        deliveryCharge = in.readDouble();
        address = in.readParcelable(Address.class.getClassLoader());
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public double getDeliveryCharge() {
        return deliveryCharge;
    }

    public void setDeliveryCharge(double deliveryCharge) {
        this.deliveryCharge = deliveryCharge;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(postalCode);
        dest.writeDouble(deliveryCharge);
        dest.writeParcelable(address, flags);
    }

    public static final Creator<DeliveryAddress> CREATOR = new Creator<DeliveryAddress>() {
        @Override
        public DeliveryAddress createFromParcel(Parcel source) {
            return new DeliveryAddress(source);
        }

        @Override
        public DeliveryAddress[] newArray(int size) {
            return new DeliveryAddress[size];
        }
    };
}
