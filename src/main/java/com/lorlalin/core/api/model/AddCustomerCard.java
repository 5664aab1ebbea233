/*
 * Holds the data for adding a card to a customer, which Gson serialises under the listed names and
 * which Android components pass around as a Parcelable. Each constructor fills a different subset
 * of fields, and any field left unset keeps its Java default.
 */
package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AddCustomerCard implements Parcelable {


    public String getCardType() {
        return cardType;
    }

    @Expose
    @SerializedName("defaultFlag")
    private boolean defaultFlag;
    @Expose
    @SerializedName("cardNumber")
    private String cardNumber;
    @Expose
    @SerializedName("cardType")
    private String cardType;
    @Expose
    @SerializedName("cardholderData")
    private CardHolderData cardholderData;
    @Expose
    @SerializedName("initialAmount")
    private int initialAmount;

    public AddCustomerCard(boolean defaultFlag, String cardNumber, String cardType, CardHolderData cardholderData) {
        this.defaultFlag = defaultFlag;
        this.cardNumber = cardNumber;
        this.cardType = cardType;
        this.cardholderData = cardholderData;
    }

    public AddCustomerCard (boolean defaultFlag, String cardNumber, String cardType) {
        this.defaultFlag = defaultFlag;
        this.cardNumber = cardNumber;
        this.cardType = cardType;
        this.cardholderData = cardholderData;
    }

    /**
     * Leaves cardNumber null; writeToParcel writes it as a null string and readString gives null
     * back.
     */
    public AddCustomerCard(boolean defaultFlag, String cardType, CardHolderData cardholderData, int initialAmount) {
        this.defaultFlag = defaultFlag;
        this.cardType = cardType;
        this.cardholderData = cardholderData;
        this.initialAmount = initialAmount;
    }

    /**
     * Reads in the order writeToParcel writes: flag, number, type, cardholder data, initial amount. A change on
     * one side needs the same change on the other.
     */
    public AddCustomerCard(Parcel in){
        // Any positive int reads as true, while writeToParcel only ever writes 1 or 0.
        this.defaultFlag = in.readInt() > 0;
        this.cardNumber = in.readString();
        this.cardType = in.readString();
        // readValue returns what writeValue stored, so a null cardholder comes back as null and
        // the cast still passes; a non-null value must be of a type Parcel.writeValue supports.
        this.cardholderData = (CardHolderData)in.readValue(getClass().getClassLoader());
        this.initialAmount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(defaultFlag ? 1 : 0);
        dest.writeString(cardNumber);
        dest.writeString(cardType);
        dest.writeValue(cardholderData);
        dest.writeInt(initialAmount);
    }

    /**
     * Parcel uses this to rebuild instances, so it must stay public, static and named CREATOR.
     */
    public static final Creator<AddCustomerCard> CREATOR = new Creator<AddCustomerCard>() {
        @Override
        public AddCustomerCard createFromParcel(Parcel source) {
            return new AddCustomerCard(source);
        }

        @Override
        public AddCustomerCard[] newArray(int size) {
            return new AddCustomerCard[size];
        }
    };
}
