/*
 * Carries one check payment's customer id, payment method and three amounts. Gson fills it from
 * JSON, and it is passed as a Parcel in the fixed order int, string, then three floats. There are
 * no setters, so once built the values change only through direct field access.
 */
package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One payment made against a table check, listed in TableCheck "CheckPayments". CustomerId tells
 * whose payment it is, since several guests can pay one check.
 */
public class CheckPayment implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName("CustomerId")
    int customerId;

    @Expose
    @SerializedName("PaymentMethod")
    String paymentMethod;

    @Expose
    @SerializedName("TotalAmount")
    float totalAmount;

    @Expose
    @SerializedName("PaidAmount")
    float paidAmount;

    @Expose
    @SerializedName("TipAmount")
    float tipAmount;

    /**
     * Gson uses this to create the object before it sets the fields by reflection; a key missing
     * from the JSON leaves its field 0 or null.
     */
    public CheckPayment() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected CheckPayment(Parcel in) {
        customerId = in.readInt();
        paymentMethod = in.readString();
        totalAmount = in.readFloat();
        paidAmount = in.readFloat();
        tipAmount = in.readFloat();
    }

    public int getCustomerId() {
        return customerId;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public float getTotalAmount() {
        return totalAmount;
    }

    public float getPaidAmount() {
        return paidAmount;
    }

    public float getTipAmount() {
        return tipAmount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor: swapping two of the float writes would not
        // fail but would swap the amounts read back.
        dest.writeInt(customerId);
        dest.writeString(paymentMethod);
        dest.writeFloat(totalAmount);
        dest.writeFloat(paidAmount);
        dest.writeFloat(tipAmount);
    }

    public static final Creator<CheckPayment> CREATOR = new Creator<CheckPayment>() {
        @Override
        public CheckPayment createFromParcel(Parcel source) {
            return new CheckPayment(source);
        }

        @Override
        public CheckPayment[] newArray(int size) {
            return new CheckPayment[size];
        }
    };
}
