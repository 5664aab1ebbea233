/*
 * Holds two JSON fields, an HTML form string and a boolean for going on with payment without that
 * form, exposes them through getters and carries them through Android parcels in the order string
 * then flag.
 */
package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SecureCardResponse implements Serializable, Parcelable {

    @Expose
    @SerializedName("HtmlForm")
    String htmlForm;

    @Expose
    @SerializedName("ProceedPaymentWithoutForm")
    boolean proceedPaymentWithoutForm;

    public boolean isProceedPaymentWithoutForm() {
        return proceedPaymentWithoutForm;
    }

    public String getHtmlForm() {
        return htmlForm;
    }

    /**
     * This is the only constructor, so other instances have to be created reflectively. The flag
     * is read as a byte, and any non-zero value means true.
     */
    protected SecureCardResponse(Parcel in) {
        htmlForm = in.readString();
        proceedPaymentWithoutForm = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(htmlForm);
        dest.writeByte((byte) (proceedPaymentWithoutForm ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SecureCardResponse> CREATOR = new Creator<SecureCardResponse>() {
        @Override
        public SecureCardResponse createFromParcel(Parcel in) {
            return new SecureCardResponse(in);
        }

        @Override
        public SecureCardResponse[] newArray(int size) {
            return new SecureCardResponse[size];
        }
    };
}
