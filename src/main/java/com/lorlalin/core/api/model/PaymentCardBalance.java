/*
 * Models one payment card's balances and identity, filled by Gson from the exposed JSON keys and
 * moved between Android components as a Parcelable. The four amount fields start at -1, so the
 * constructors leave them at -1 until a value is set. Only getTotalAmountInPoints maps -1 to 0;
 * the other amount getters return -1 as is. EMPTY is a shared instance with an empty card number
 * and every amount at -1.
 */
package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Details of card amount
 */
public class PaymentCardBalance implements Parcelable, Serializable {

    /**
     * Built through the number constructor, so cardType stays null and getCardType gives an empty
     * string for it.
     */
    public final static PaymentCardBalance EMPTY = new PaymentCardBalance("");

    @Expose
    @SerializedName("TotalAvailableAmount")
    double totalAvailableAmount = -1;
    @Expose
    @SerializedName("TotalAvailableAmountInPoints")
    double totalAvailableAmountInPoints = -1;
    @Expose
    @SerializedName("TotalAmount")
    double totalAmount = -1;
    @Expose
    @SerializedName("TotalAmountInPoints")
    double totalAmountInPoints = -1;

    @Expose
    @SerializedName("CardType")
    String cardType;
    @Expose
    @SerializedName("CardNumber")
    String number;
    @Expose
    @SerializedName("DefaultCardFlag")
    boolean defaultCardFlag;

    @Expose
    @SerializedName("CardId")
    int cardId;

    /**
     * Keeps the -1 amount defaults, a cardId of 0 and null strings.
     */
    public PaymentCardBalance() {
    }

    public PaymentCardBalance(String number) {
        this.number = number;
    }

    private PaymentCardBalance(Parcel in) {
        number = in.readString();
        cardType = in.readString();
        // The flag travels as an int: any positive value reads as true, and writeToParcel writes
        // only 1 or 0.
        defaultCardFlag = in.readInt() > 0;
        totalAmount = in.readDouble();
        totalAmountInPoints = in.readDouble();
        totalAvailableAmount = in.readDouble();
        totalAvailableAmountInPoints = in.readDouble();
        cardId = in.readInt();
    }


    public String getNumber() {
        return number;
    }

    public String getCardType() {
        // A null card type comes back as an empty string, so callers can compare without a null
        // check.
        return cardType != null ? cardType : "";
    }

    public boolean getDefaultCardFlag() {
        return defaultCardFlag;
    }

    /**
     * returns total balance of payment card
     */
    public double getTotalAmount() {
        return totalAmount;
    }

    /**
     * returns total balance of payment card in points
     */
    public double getTotalAmountInPoints() {
        // Example: with no points value set the field stays -1 and this returns 0, while a real
        // value such as 12.5 comes back unchanged.
        if(totalAmountInPoints == -1) {
            return 0;
        }
        return totalAmountInPoints;
    }

    /**
     * returns total balance of payment card
     */
    public double getTotalAvailableAmount() {
        // Unlike the points getter, -1 is returned unchanged when no value was set.
        return totalAvailableAmount;
    }

    /**
     * returns total balance of payment card in points
     */
    public double getTotalAvailableAmountInPoints() {
        // Returns -1 unchanged when no value was set, unlike getTotalAmountInPoints.
        return totalAvailableAmountInPoints;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor: number, type, flag, the four amounts, then card id.
        dest.writeString(this.number);
        dest.writeString(this.cardType);
        dest.writeInt(this.defaultCardFlag ? 1 : 0);
        dest.writeDouble(totalAmount);
        dest.writeDouble(totalAmountInPoints);
        dest.writeDouble(totalAvailableAmount);
        dest.writeDouble(totalAvailableAmountInPoints);
        dest.writeInt(cardId);
    }

    public static final Creator<PaymentCardBalance> CREATOR = new Creator<PaymentCardBalance>() {
        @Override
        public PaymentCardBalance createFromParcel(Parcel source) {
            return new PaymentCardBalance(source);
        }

        @Override
        public PaymentCardBalance[] newArray(int size) {
            return new PaymentCardBalance[size];
        }
    };
}
