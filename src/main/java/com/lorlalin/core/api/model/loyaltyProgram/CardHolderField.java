/*
 * Generic description of one cardholder profile field: a required flag and English and French
 * titles, read by Gson from Required, TitleEn and TitleFr. The parcel order is flag byte, English
 * title, French title. The parcel constructor used by CREATOR reads them back in that order, and
 * the getters expose all three values.
 */
package com.lorlalin.core.api.model.loyaltyProgram;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CardHolderField implements Parcelable, Serializable {
    @Expose
    @SerializedName("Required")
    protected boolean required;

    public boolean isRequired() {
        return required;
    }

    @Expose
    @SerializedName("TitleEn")
    protected String titleEn;

    @Expose
    @SerializedName("TitleFr")
    protected String titleFr;

    protected CardHolderField(Parcel in) {
        // The boolean travels as a byte stored as 1 or 0. Any nonzero byte reads as true.
        required = in.readByte() != 0;
        titleEn = in.readString();
        titleFr = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (required ? 1 : 0));
        dest.writeString(titleEn);
        dest.writeString(titleFr);
    }

    public static final Creator<CardHolderField> CREATOR = new Creator<CardHolderField>() {
        @Override
        public CardHolderField createFromParcel(Parcel in) {
            return new CardHolderField(in);
        }

        @Override
        public CardHolderField[] newArray(int size) {
            return new CardHolderField[size];
        }
    };

    public String getTitleEn() {
        return titleEn;
    }

    public String getTitleFr() {
        return titleFr;
    }
}
