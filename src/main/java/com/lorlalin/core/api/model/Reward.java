/*
 * Holds a single description string. Gson fills it from JSON, and it can be sent as a Parcel or
 * serialized with Java serialization.
 */
package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Reward a restaurant offers, listed in Restaurant "Rewards" and shown one per page by
 * RewardsFragment.
 */
public class Reward implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName("Description")
    String description;

    public Reward() {
    }

    /**
     * Reads back the single string that writeToParcel writes. With only one value, there is no
     * field order to keep in step.
     */
    protected Reward(Parcel in) {
        description = in.readString();
    }

    public String getDescription() {
        return description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(description);
    }

    /**
     * Android uses this to rebuild a Reward, or an array of them, from a Parcel.
     */
    public static final Creator<Reward> CREATOR = new Creator<Reward>() {
        @Override
        public Reward createFromParcel(Parcel source) {
            return new Reward(source);
        }

        @Override
        public Reward[] newArray(int size) {
            return new Reward[size];
        }
    };
}
