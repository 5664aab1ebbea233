/*
 * Describes the cardholder last-name field: a required flag plus English and French titles from
 * Required, TitleEn and TitleFr. It is parceled as a flag byte followed by both titles.
 */
package com.lorlalin.core.api.model.loyaltyProgram;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CardHolderLastName implements Parcelable, Serializable {
    @Expose
    @SerializedName("Required")
    protected boolean required=Boolean.FALSE;

    @Expose
    @SerializedName("TitleEn")
    protected String titleEn;

    @Expose
    @SerializedName("TitleFr")
    protected String titleFr;

    protected CardHolderLastName(Parcel in) {
        // Any nonzero byte is taken as true, matching the 1 or 0 that writeToParcel stores.
        required = in.readByte() != 0;
        titleEn = in.readString();
        titleFr = in.readString();
    }

    public static final Creator<CardHolderLastName> CREATOR = new Creator<CardHolderLastName>() {
        @Override
        public CardHolderLastName createFromParcel(Parcel in) {
            return new CardHolderLastName(in);
        }

        @Override
        public CardHolderLastName[] newArray(int size) {
            return new CardHolderLastName[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order must match the parcel constructor: flag byte, then English title, then French
        // title.
        parcel.writeByte((byte) (required ? 1 : 0));
        parcel.writeString(titleEn);
        parcel.writeString(titleFr);

    }
}
