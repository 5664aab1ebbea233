/*
 * Carries a card's type, expiry date and masked number under their JSON key names, and passes them
 * between Android components as a Parcelable.
 */
package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MaskedCard implements Parcelable {
    @SerializedName("CardType")
    String cardType;

    @SerializedName("ExpDate")
    String expDate;

    @SerializedName("MaskedPan")
    String maskedPan;

    public MaskedCard(String cardType, String expDate, String maskedPan) {
        this.cardType = cardType;
        this.expDate = expDate;
        this.maskedPan = maskedPan;
    }

    /**
     * Left empty so an instance can be created first and its fields filled afterwards.
     */
    public MaskedCard() {

    }

    /**
     * Reads the three strings in the order writeToParcel writes them (cardType, expDate, then
     * maskedPan); changing one order without the other swaps the values.
     */
    public MaskedCard(Parcel in) {
        cardType = in.readString();
        expDate = in.readString();
        maskedPan = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cardType);
        dest.writeString(expDate);
        dest.writeString(maskedPan);
    }

    /**
     * The platform requires this field under this exact name to rebuild instances from a Parcel.
     */
    public static final Creator<MaskedCard> CREATOR = new Creator<MaskedCard>() {
        @Override
        public MaskedCard createFromParcel(Parcel in) {
            return new MaskedCard(in);
        }

        @Override
        public MaskedCard[] newArray(int size) {
            return new MaskedCard[size];
        }
    };

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getExpDate() {
        return expDate;
    }

    public void setExpDate(String expDate) {
        this.expDate = expDate;
    }

    public String getMaskedPan() {
        return maskedPan;
    }

    public void setMaskedPan(String maskedPan) {
        this.maskedPan = maskedPan;
    }
}
