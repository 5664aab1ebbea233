/*
 * Describes the cardholder first-name field with a required flag and English and French titles,
 * mapped by Gson from Required, TitleEn and TitleFr. The flag is parceled as a single byte ahead
 * of the two title strings.
 */
package com.lorlalin.core.api.model.loyaltyProgram;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CardHolderFirstName implements Parcelable, Serializable {
    @Expose
    @SerializedName("Required")
    protected boolean required=Boolean.FALSE;

    @Expose
    @SerializedName("TitleEn")
    protected String titleEn;

    @Expose
    @SerializedName("TitleFr")
    protected String titleFr;

    protected CardHolderFirstName(Parcel in) {
        // Reads the byte written as 1 or 0. Reading must follow writeToParcel's order of flag,
        // English, French, or the strings land in the wrong fields.
        required = in.readByte() != 0;
        titleEn = in.readString();
        titleFr = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (required ? 1 : 0));
        dest.writeString(titleEn);
        dest.writeString(titleFr);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CardHolderFirstName> CREATOR = new Creator<CardHolderFirstName>() {
        @Override
        public CardHolderFirstName createFromParcel(Parcel in) {
            return new CardHolderFirstName(in);
        }

        @Override
        public CardHolderFirstName[] newArray(int size) {
            return new CardHolderFirstName[size];
        }
    };
}
