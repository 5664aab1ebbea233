/*
 * Holds gift and loyalty amounts from a card response as floats, mapped by Gson from the keys in
 * the annotations and passed between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor handle the six floats in one fixed order, and CREATOR rebuilds instances from
 * that stream. Only giftBalance carries @Expose, so a Gson instance set to exclude fields without
 * that annotation would fill giftBalance and skip the other five.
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

public class PaymentCardAmountDetails  implements Parcelable, Serializable {

    /**
     * Fixed version id for Java serialization; changing it makes instances serialized before the
     * change unreadable.
     */
    private final static long serialVersionUID = 72L;

    @Expose
    @SerializedName("GiftBalance")
    float giftBalance;

    @SerializedName("LoyaltyAmountAdded")
    float loyaltyAmountAdded;

    @SerializedName("LoyaltyBalance")
    float loyaltyBalance;

    @SerializedName("LoyaltyBalanceInPoints")
    float loyaltyBalanceInPoints;

    @SerializedName("LoyaltyPointsAdded")
    float loyaltyPointsAdded;

    /**
     * Gson uses the annotation value as the JSON key, so the capitalised field name does not
     * affect mapping; getLoyaltyPointsRedeemed reads this field.
     */
    @SerializedName("LoyaltyPointsRedeemed")
    float LoyaltyPointsRedeemed;

    public float getGiftBalance() {
        return giftBalance;
    }

    public float getLoyaltyAmountAdded() {
        return loyaltyAmountAdded;
    }

    public float getLoyaltyBalance() {
        return loyaltyBalance;
    }

    public float getLoyaltyBalanceInPoints() {
        return loyaltyBalanceInPoints;
    }

    public float getLoyaltyPointsAdded() {
        return loyaltyPointsAdded;
    }

    public float getLoyaltyPointsRedeemed() {
        return LoyaltyPointsRedeemed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is giftBalance through LoyaltyPointsRedeemed; the Parcel constructor depends
        // on exactly this sequence.
        dest.writeFloat(this.giftBalance);
        dest.writeFloat(this.loyaltyAmountAdded);
        dest.writeFloat(this.loyaltyBalance);
        dest.writeFloat(this.loyaltyBalanceInPoints);
        dest.writeFloat(this.loyaltyPointsAdded);
        dest.writeFloat(this.LoyaltyPointsRedeemed);
    }

    /**
     * Reads in writeToParcel order; a new field must be added at the same position in both
     * methods, or every later float shifts.
     */
    protected PaymentCardAmountDetails(Parcel in) {
        this.giftBalance = in.readFloat();
        this.loyaltyAmountAdded = in.readFloat();
        this.loyaltyBalance = in.readFloat();
        this.loyaltyBalanceInPoints = in.readFloat();
        this.loyaltyPointsAdded = in.readFloat();
        this.LoyaltyPointsRedeemed = in.readFloat();
    }

    public static final Creator<PaymentCardAmountDetails> CREATOR = new Creator<PaymentCardAmountDetails>() {
        @Override
        public PaymentCardAmountDetails createFromParcel(Parcel source) {
            return new PaymentCardAmountDetails(source);
        }

        @Override
        public PaymentCardAmountDetails[] newArray(int size) {
            return new PaymentCardAmountDetails[size];
        }
    };
}
