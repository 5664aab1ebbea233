/*
 * Request body that pairs a card number with cardholder data. Gson serializes it under the keys
 * cardNumber and cardholderData. It can also pass through an Android Parcel, where the number is
 * written first and the holder data second.
 */
package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdateLoyaltyCardRequest implements Parcelable {
    @Expose
    @SerializedName("cardNumber")
    private String cardNumber;

    @Expose
    @SerializedName("cardholderData")
    private CardHolderData cardHolderData;

    public UpdateLoyaltyCardRequest(String cardNumber, CardHolderData cardHolderData) {
        this.cardNumber = cardNumber;
        this.cardHolderData = cardHolderData;
    }

    public UpdateLoyaltyCardRequest(Parcel in) {
        cardNumber = in.readString();
        // readValue returns Object, so this cast relies on writeToParcel having stored a
        // CardHolderData through writeValue. A null holder written that way reads back as null.
        cardHolderData = (CardHolderData) in.readValue(getClass().getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(cardNumber);
        parcel.writeValue(cardHolderData);
    }

    public static final Creator<UpdateLoyaltyCardRequest> CREATOR = new Creator<UpdateLoyaltyCardRequest>() {
        @Override
        public UpdateLoyaltyCardRequest createFromParcel(Parcel in) {
            return new UpdateLoyaltyCardRequest(in);
        }

        @Override
        public UpdateLoyaltyCardRequest[] newArray(int size) {
            return new UpdateLoyaltyCardRequest[size];
        }
    };
}
