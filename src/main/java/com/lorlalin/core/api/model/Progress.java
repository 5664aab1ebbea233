/*
 * Card progress record holding a current value against a threshold, filled by Gson from JSON and
 * passed between components as a Parcel; Promotions reads value and threshold to build its
 * progress figures.
 */
package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Progress implements Parcelable, Serializable {

    @Expose
    @SerializedName("CardId")
    int cardId;
    @Expose
    @SerializedName("CardNumber")
    String cardNumber;
    @Expose
    @SerializedName("Threshold")
    int threshold;
    @Expose
    @SerializedName("Type")
    String type;
    @Expose
    @SerializedName("Value")
    int value;

    /**
     * The only constructor reads fields in the order writeToParcel writes them; cardId, cardNumber
     * and type have no getters, so they are kept only to survive the Parcel round trip.
     */
    protected Progress(Parcel in) {
        cardId = in.readInt();
        cardNumber = in.readString();
        threshold = in.readInt();
        type = in.readString();
        value = in.readInt();
    }

    public static final Creator<Progress> CREATOR = new Creator<Progress>() {
        @Override
        public Progress createFromParcel(Parcel in) {
            return new Progress(in);
        }

        @Override
        public Progress[] newArray(int size) {
            return new Progress[size];
        }
    };

    public int getValue() {
        return value;
    }

    public int getThreshold() {
        return threshold;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(cardId);
        parcel.writeString(cardNumber);
        parcel.writeInt(threshold);
        parcel.writeString(type);
        parcel.writeInt(value);
    }
}
