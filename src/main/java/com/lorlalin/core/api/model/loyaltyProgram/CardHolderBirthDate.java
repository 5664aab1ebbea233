/*
 * Carries the English and French titles of the cardholder birth-date field. Gson fills them from
 * TitleEn and TitleFr, and they are parceled as two strings, English first.
 */
package com.lorlalin.core.api.model.loyaltyProgram;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CardHolderBirthDate implements Parcelable, Serializable {
    @Expose
    @SerializedName("TitleEn")
    private String titleEn;

    @Expose
    @SerializedName("TitleFr")
    private String titleFr;

    /**
     * Reads titleEn before titleFr, the same order writeToParcel uses. Swapping the order on
     * either side would exchange the two titles.
     */
    protected CardHolderBirthDate(Parcel in) {
        titleEn = in.readString();
        titleFr = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(titleEn);
        dest.writeString(titleFr);
    }

    /**
     * Returns the French title, the value stored under TitleFr.
     */
    public String getAnniversaire() {
        return titleFr;
    }

    public String getTitleEn() {
        return  titleEn;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CardHolderBirthDate> CREATOR = new Creator<CardHolderBirthDate>() {
        @Override
        public CardHolderBirthDate createFromParcel(Parcel in) {
            return new CardHolderBirthDate(in);
        }

        @Override
        public CardHolderBirthDate[] newArray(int size) {
            return new CardHolderBirthDate[size];
        }
    };
}
