/*
 * Carries a promo program id and a promo code, both set in the constructor and parceled as an int
 * followed by a string. It also implements the SerializedName annotation interface directly: value
 * returns null, alternate returns an empty array and annotationType returns null.
 */
package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Annotation;

public class LoadPromo implements Parcelable, SerializedName {
    @Expose
    @SerializedName("promoProgramId")
    int promoProgramId;

    @Expose
    @SerializedName("promoCode")
    String promoCode;

    public LoadPromo(int promoProgramId, String promoCode) {
        this.promoProgramId = promoProgramId;
        this.promoCode = promoCode;
    }

    /**
     * Reads the int before the string, matching the order in writeToParcel.
     */
    protected LoadPromo(Parcel in) {
        promoProgramId = in.readInt();
        promoCode = in.readString();
    }

    public static final Creator<LoadPromo> CREATOR = new Creator<LoadPromo>() {
        @Override
        public LoadPromo createFromParcel(Parcel in) {
            return new LoadPromo(in);
        }

        @Override
        public LoadPromo[] newArray(int size) {
            return new LoadPromo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(promoProgramId);
        dest.writeString(promoCode);
    }

    @Override
    public String value() {
        return null;
    }

    @Override
    public String[] alternate() {
        return new String[0];
    }

    @Override
    public Class<? extends Annotation> annotationType() {
        return null;
    }
}
