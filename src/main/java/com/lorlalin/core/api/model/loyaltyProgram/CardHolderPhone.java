/*
 * Describes the cardholder phone field with a required flag and English and French titles, which
 * Gson fills from Required, TitleEn and TitleFr. It is parceled as one flag byte followed by the
 * two titles.
 */
package com.lorlalin.core.api.model.loyaltyProgram;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CardHolderPhone implements Parcelable, Serializable {
    @Expose
    @SerializedName("Required")
    protected boolean required=Boolean.FALSE;

    @Expose
    @SerializedName("TitleEn")
    protected String titleEn;

    @Expose
    @SerializedName("TitleFr")
    protected String titleFr;

    protected CardHolderPhone(Parcel in) {
        // A nonzero byte means required. This read must come before the titles because
        // writeToParcel writes the flag first.
        required = in.readByte() != 0;
        titleEn = in.readString();
        titleFr = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes 1 or 0 so that the constructor's nonzero test restores the flag exactly.
        dest.writeByte((byte) (required ? 1 : 0));
        dest.writeString(titleEn);
        dest.writeString(titleFr);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CardHolderPhone> CREATOR = new Creator<CardHolderPhone>() {
        @Override
        public CardHolderPhone createFromParcel(Parcel in) {
            return new CardHolderPhone(in);
        }

        @Override
        public CardHolderPhone[] newArray(int size) {
            return new CardHolderPhone[size];
        }
    };
}
