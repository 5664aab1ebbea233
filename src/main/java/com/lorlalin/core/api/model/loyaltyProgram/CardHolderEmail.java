/*
 * Describes the cardholder email field: whether it is required, plus its English and French
 * titles. Gson maps these from Required, TitleEn and TitleFr. In a Parcel the flag goes first as
 * one byte, followed by the two titles.
 */
package com.lorlalin.core.api.model.loyaltyProgram;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CardHolderEmail implements Parcelable, Serializable {
    @Expose
    @SerializedName("Required")
    protected boolean required=Boolean.FALSE;
    @Expose
    @SerializedName("TitleEn")
    String titleEn;

    @Expose
    @SerializedName("TitleFr")
    String titleFr;

    protected CardHolderEmail(Parcel in) {
        // Any nonzero byte counts as true, which matches the 1 or 0 written by writeToParcel.
        required = in.readByte() != 0;
        titleEn = in.readString();
        titleFr = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay first, because the parcel constructor reads the flag byte before either title.
        dest.writeByte((byte) (required ? 1 : 0));
        dest.writeString(titleEn);
        dest.writeString(titleFr);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CardHolderEmail> CREATOR = new Creator<CardHolderEmail>() {
        @Override
        public CardHolderEmail createFromParcel(Parcel in) {
            return new CardHolderEmail(in);
        }

        @Override
        public CardHolderEmail[] newArray(int size) {
            return new CardHolderEmail[size];
        }
    };
}
