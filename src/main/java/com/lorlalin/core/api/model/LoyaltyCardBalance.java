/*
 * Holds one loyalty card's number, type, default flag and four balance figures, filled by Gson
 * from keys such as "CardNumber" and "TotalAvailableAmount". It is both Serializable and
 * Parcelable. The Parcel constructor is private and reached only through CREATOR; it reads the
 * seven fields in the order writeToParcel writes them, with the flag sent as an int.
 */
package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LoyaltyCardBalance implements Parcelable, Serializable {
    /**
     * Shared placeholder built with an empty card number; all four amounts keep their -1 initial
     * values.
     */
    public static final LoyaltyCardBalance EMPTY
            = new LoyaltyCardBalance("");
    @Expose
    @SerializedName("CardNumber")
    String number;

    @Expose
    @SerializedName("CardType")
    String cardType;

    @Expose
    @SerializedName("DefaultCardFlag")
    boolean defaultCardFlag;

    /**
     * Starts at -1 rather than 0, as do the other three amounts. When Gson builds the object
     * through the no-arg constructor and an amount key is missing, that amount reads as -1 instead
     * of 0.
     */
    @Expose
    @SerializedName("TotalAmount")
    double totalAmount = -1;

    @Expose
    @SerializedName("TotalAmountInPoints")
    double totalAmountInPoints = -1;

    @Expose
    @SerializedName("TotalAvailableAmount")
    double totalAvailableAmount = -1;

    @Expose
    @SerializedName("TotalAvailableAmountInPoints")
    double totalAvailableAmountInPoints = -1;

    public LoyaltyCardBalance() {}

    public LoyaltyCardBalance(String number) {
        this.number = number;
    }

    private LoyaltyCardBalance(Parcel in) {
        number = in.readString();
        cardType = in.readString();
        // The flag travels as an int, 1 or 0 from writeToParcel, and any positive value reads as
        // true.
        defaultCardFlag = in.readInt() > 0;
        totalAmount = in.readDouble();
        totalAmountInPoints = in.readDouble();
        totalAvailableAmount = in.readDouble();
        totalAvailableAmountInPoints = in.readDouble();
    }


    public String getNumber() {
        return number;
    }

    public String getCardType() {
        return cardType;
    }

    public boolean getDefaultCardFlag() {
        return defaultCardFlag;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public double getTotalAmountInPoints() {
        return totalAmountInPoints;
    }

    public double getTotalAvailableAmount() {
        return totalAvailableAmount;
    }

    public double getTotalAvailableAmountInPoints() {
        return totalAvailableAmountInPoints;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must mirror the private Parcel constructor: the two strings first, then the
     * flag as an int, then the four doubles.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(number);
        dest.writeString(cardType);
        dest.writeInt(defaultCardFlag ? 1 : 0);
        dest.writeDouble(totalAmount);
        dest.writeDouble(totalAmountInPoints);
        dest.writeDouble(totalAvailableAmount);
        dest.writeDouble(totalAvailableAmountInPoints);
    }

    public static final Creator<LoyaltyCardBalance> CREATOR = new Creator<LoyaltyCardBalance>() {
        @Override
        public LoyaltyCardBalance createFromParcel(Parcel in) {
            return new LoyaltyCardBalance(in);
        }

        @Override
        public LoyaltyCardBalance[] newArray(int size) {
            return new LoyaltyCardBalance[size];
        }
    };
}
