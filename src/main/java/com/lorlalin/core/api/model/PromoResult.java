/*
 * Result of checking a promotion, holding a validity flag, an optional message and the nested
 * Promo, mapped by Gson from JSON and passed between components as a Parcel. Like Promo, it
 * implements SerializedName with members that return null or an empty array.
 */
package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Annotation;

public class PromoResult implements Parcelable, SerializedName {

    @Expose
    @SerializedName("Id")
    int id;
    @Expose
    @SerializedName("IsValid")
    boolean isvalid;
    @Expose
    @SerializedName("Promo")
    Promo promo;
    @Expose
    @SerializedName("ValidationMessage")
    String validationMessage;

    public String getValidationMessage() {
        return validationMessage;
    }

    protected PromoResult(Parcel in) {
        id = in.readInt();
        // isvalid travels as a byte, 1 for true, and any nonzero byte reads back as true.
        isvalid = in.readByte() != 0;
        // The nested Promo is written with writeParcelable, which records its class name, and read
        // with Promo's class loader so that name can be resolved; a null promo reads back as null.
        promo = in.readParcelable(Promo.class.getClassLoader());
        validationMessage = in.readString();
    }



    public static final Creator<PromoResult> CREATOR = new Creator<PromoResult>() {
        @Override
        public PromoResult createFromParcel(Parcel in) {
            return new PromoResult(in);
        }

        @Override
        public PromoResult[] newArray(int size) {
            return new PromoResult[size];
        }
    };

    public boolean isvalid() {
        return isvalid;
    }

    public Promo getPromo() {
        return promo;
    }
    public int getId(){
        return id;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeByte((byte) (isvalid ? 1 : 0));
        dest.writeParcelable(promo, flags);
        dest.writeString(validationMessage);
    }

    @Override
    public String value() {
        return null;
    }

    public String[] alternate() {
        return new String[0];
    }

    @Override
    public Class<? extends Annotation> annotationType() {
        return null;
    }
}
