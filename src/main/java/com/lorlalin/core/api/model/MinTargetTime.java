/*
 * Holds one target-time string from the JSON key TargetTime and parcels it as a single string. The
 * Parcel constructor is the only constructor this class declares.
 */
package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MinTargetTime implements Parcelable {

    @Expose
    @SerializedName("TargetTime")
    String targetTime = "";

    public MinTargetTime(Parcel in){

        targetTime = in.readString();
    }

    public String getTargetTime() {
        return targetTime;
    }

    public void setTargetTime(String targetTime) {
        this.targetTime = targetTime;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(targetTime);
    }

    public static final Creator<MinTargetTime> CREATOR = new Creator<MinTargetTime>() {
        public MinTargetTime createFromParcel(Parcel in) {
            return new MinTargetTime(in);
        }

        public MinTargetTime[] newArray(int size) {
            return new MinTargetTime[size];
        }
    };
}
