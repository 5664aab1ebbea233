/*
 * Holds one access code's id and text, filled by Gson from the "Id" and "AccessCode" keys and
 * carried between screens as a Parcel.
 */
package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Access code a customer has entered, as listed and returned by the access-code service.
 */
public class AccessCode implements Parcelable {

    @Expose
    @SerializedName("Id")
    int id;

    @Expose
    @SerializedName("AccessCode")
    String accessCode;

    /**
     * Empty constructor used by Gson before it sets the fields from JSON.
     */
    public AccessCode() {
    }

    /**
     * Reads the id, then the code, in the order writeToParcel writes them, so the two methods must
     * change together.
     */
    protected AccessCode(Parcel in) {
        id = in.readInt();
        accessCode = in.readString();
    }

    public int getId() {
        return id;
    }

    public String getAccessCode() {
        return accessCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(accessCode);
    }

    /**
     * Android rebuilds instances from a Parcel through this static CREATOR field.
     */
    public static final Creator<AccessCode> CREATOR = new Creator<AccessCode>() {
        @Override
        public AccessCode createFromParcel(Parcel source) {
            return new AccessCode(source);
        }

        @Override
        public AccessCode[] newArray(int size) {
            return new AccessCode[size];
        }
    };
}
