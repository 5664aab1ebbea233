/*
 * Holds the English and French titles of the cardholder language field, read by Gson from TitleEn
 * and TitleFr. Unlike the sibling field types it has no required flag, so its parcel form is just
 * the two strings.
 */
package com.lorlalin.core.api.model.loyaltyProgram;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CardHolderLanguage implements Parcelable,Serializable {
    @Expose
    @SerializedName("TitleEn")
    protected String titleEn;

    @Expose
    @SerializedName("TitleFr")
    protected String titleFr;

    /**
     * Reads the strings in the order writeToParcel writes them, English then French.
     */
    protected CardHolderLanguage(Parcel in) {
        titleEn = in.readString();
        titleFr = in.readString();
    }

    public static final Creator<CardHolderLanguage> CREATOR = new Creator<CardHolderLanguage>() {
        @Override
        public CardHolderLanguage createFromParcel(Parcel in) {
            return new CardHolderLanguage(in);
        }

        @Override
        public CardHolderLanguage[] newArray(int size) {
            return new CardHolderLanguage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        // No flag byte precedes the titles here. This parcel layout therefore differs from the
        // other cardholder field types, and their constructors cannot read it.
        parcel.writeString(titleEn);
        parcel.writeString(titleFr);

    }
}
