/*
 * Holds a loyalty card number and a holder email for a JSON request body, and can also be passed
 * between Android components as a Parcelable.
 */
package com.lorlalin.core.api.requests;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AddLoyaltyCard implements Parcelable {

    @Expose @SerializedName("cardNumber")
    private String cardNumber;

    @Expose @SerializedName("cardHolderEmail")
    private String cardHolderEmail;

    public AddLoyaltyCard(String cardNumber, String email) {
        this.cardNumber = cardNumber;
        this.cardHolderEmail = email;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them, card number then email;
     * changing one order without the other swaps the two values.
     */
    public AddLoyaltyCard(Parcel in) {
        cardNumber = in.readString();
        cardHolderEmail = in.readString();
    }

    public static final Creator<AddLoyaltyCard> CREATOR = new Creator<AddLoyaltyCard>() {
        @Override
        public AddLoyaltyCard createFromParcel(Parcel in) {
            return new AddLoyaltyCard(in);
        }

        @Override
        public AddLoyaltyCard[] newArray(int size) {
            // Returns an array of nulls of the requested size, as the Parcelable contract expects.
            return new AddLoyaltyCard[size];
        }
    };

    public String getCardNumber() {
        return cardNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(cardNumber);
        parcel.writeString(cardHolderEmail);
    }
}
