/*
 * Holds a card holder's profile as nine optional strings that Gson fills from JSON and writes back
 * to JSON, and that travel between Android components as a Parcel or through Java serialization.
 * In Parcel form the nine strings go in one fixed order: writeToParcel writes them and the Parcel
 * constructor reads them back, so both must list the fields in the same order. Instances can be
 * changed through their setters, and any field may stay null.
 */
package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Profile of the holder of a loyalty or gift card. Sent with card requests, returned by the
 * card-profile check and nested in CustomerCard. The JSON keys match the field names of
 * CardHolderProfileFields.
 */
public class CardHolderData implements Parcelable, Serializable {

    /**
     * Changing this value makes objects serialized with the old value fail to deserialize with an
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Shared placeholder for "no holder data"; CustomerCard compares against it by identity.
     */
    public static final CardHolderData EMPTY = new CardHolderData();

    /**
     * With a Gson built to exclude fields lacking Expose, only these annotated fields are read and
     * written; a key missing from the JSON leaves its field null.
     */
    @Expose
    @SerializedName("CardHolderFirstName")
    String cardHolderFirstName;

    @Expose
    @SerializedName("CardHolderLastName")
    String cardHolderLastName;

    @Expose
    @SerializedName("CardHolderEmail")
    String cardHolderEmail;

    @Expose
    @SerializedName("CardHolderPhone")
    String cardHolderPhone;

    @Expose
    @SerializedName("CardHolderLanguage")
    String cardHolderLanguage;

    @Expose
    @SerializedName("CardHolderBirthDate")
    String cardHolderBirthDate;

    @Expose
    @SerializedName("CardHolderGender")
    String cardHolderGender;

    @Expose
    @SerializedName("CardHolderPostalCode")
    String cardHolderPostalCode;

    @Expose
    @SerializedName("CardHolderProfilePassword")
    String cardHolderProfilePassword;

    public CardHolderData() {
    }

    /**
     * Every other field stays null; Parcel writes and reads null strings, so a parcel round trip
     * keeps them null.
     */
    public CardHolderData(String cardHolderEmail) {
        this.cardHolderEmail = cardHolderEmail;
    }

    /**
     * Reads the nine strings in the order writeToParcel writes them.
     */
    protected CardHolderData(Parcel in) {
        cardHolderFirstName = in.readString();
        cardHolderLastName = in.readString();
        cardHolderEmail = in.readString();
        cardHolderPhone = in.readString();
        cardHolderLanguage = in.readString();
        cardHolderBirthDate = in.readString();
        cardHolderGender = in.readString();
        cardHolderPostalCode = in.readString();
        cardHolderProfilePassword = in.readString();
    }

    public String getCardHolderBirthDate() {
        return cardHolderBirthDate;
    }

    public void setCardHolderBirthDate(String cardHolderBirthDate) {
        this.cardHolderBirthDate = cardHolderBirthDate;
    }

    public String getCardHolderGender() {
        return cardHolderGender;
    }

    public void setCardHolderGender(String cardHolderGender) {
        this.cardHolderGender = cardHolderGender;
    }

    public String getCardHolderPostalCode() {
        return cardHolderPostalCode;
    }

    public void setCardHolderPostalCode(String cardHolderPostalCode) {
        this.cardHolderPostalCode = cardHolderPostalCode;
    }

    public void setCardHolderFirstName(String cardHolderFirstName) {
        this.cardHolderFirstName = cardHolderFirstName;
    }

    public void setCardHolderLastName(String cardHolderLastName) {
        this.cardHolderLastName = cardHolderLastName;
    }

    public void setCardHolderEmail(String cardHolderEmail) {
        this.cardHolderEmail = cardHolderEmail;
    }

    public void setCardHolderLanguage(String cardHolderLanguage) {
        this.cardHolderLanguage = cardHolderLanguage;
    }

    public void setCardHolderPhone(String cardHolderPhone) {
        this.cardHolderPhone = cardHolderPhone;
    }

    public void setCardHolderProfilePassword(String cardHolderProfilePassword) {
        this.cardHolderProfilePassword = cardHolderProfilePassword;
    }

    @Override
    public int describeContents() {
        // Zero because the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every field is a string, so a field added or moved here but not at the same position in
        // the Parcel constructor would not fail but would shift values into the wrong fields.
        dest.writeString(cardHolderFirstName);
        dest.writeString(cardHolderLastName);
        dest.writeString(cardHolderEmail);
        dest.writeString(cardHolderPhone);
        dest.writeString(cardHolderLanguage);
        dest.writeString(cardHolderBirthDate);
        dest.writeString(cardHolderGender);
        dest.writeString(cardHolderPostalCode);
        dest.writeString(cardHolderProfilePassword);
    }

    /**
     * Android finds this static field by its name CREATOR when unparceling; newArray serves
     * readers that need a typed array of this class.
     */
    public static final Creator<CardHolderData> CREATOR = new Creator<CardHolderData>() {
        @Override
        public CardHolderData createFromParcel(Parcel source) {
            return new CardHolderData(source);
        }

        @Override
        public CardHolderData[] newArray(int size) {
            return new CardHolderData[size];
        }
    };
}
