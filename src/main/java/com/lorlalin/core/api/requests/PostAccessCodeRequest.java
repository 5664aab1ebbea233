/*
 * Holds one access code string that can be sent as JSON under "accessCode", passed through a
 * Parcel, or written by Java serialization.
 */
package com.lorlalin.core.api.requests;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PostAccessCodeRequest implements Serializable, Parcelable {

    @Expose @SerializedName("accessCode")
    String accessCode;

    public PostAccessCodeRequest(String accessCode) {
        this.accessCode = accessCode;
    }

    /**
     * Reads the one string that writeToParcel writes; a new field must be added to both methods in
     * the same order.
     */
    protected PostAccessCodeRequest(Parcel in) {
        accessCode = in.readString();
    }

    public static final Creator<PostAccessCodeRequest> CREATOR = new Creator<PostAccessCodeRequest>() {
        @Override
        public PostAccessCodeRequest createFromParcel(Parcel in) {
            return new PostAccessCodeRequest(in);
        }

        @Override
        public PostAccessCodeRequest[] newArray(int size) {
            return new PostAccessCodeRequest[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(accessCode);
    }
}
