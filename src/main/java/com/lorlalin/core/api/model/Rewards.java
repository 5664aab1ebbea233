/*
 * Holds an id and a label, filled by Gson from JSON. It can be passed as a Parcel or serialized
 * with Java serialization.
 */
package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Reward a promotion trigger grants, listed in Triggers "Rewards". Its id is used as the discount
 * id when the promotion is chosen.
 */
public class Rewards implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The id is a primitive int, so an entry without "Id" gets 0 and cannot be told apart from a
     * real id of 0.
     */
    @Expose
    @SerializedName("Id")
    int id;

    @Expose
    @SerializedName("Label")
    String label;

    public Rewards() {
    }

    /**
     * Reads the int id first, then the label. This must stay in step with writeToParcel.
     */
    protected Rewards(Parcel in) {
        id = in.readInt();
        label = in.readString();
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the id before the label, matching the reading order of the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(label);
    }

    public static final Creator<Rewards> CREATOR = new Creator<Rewards>() {
        @Override
        public Rewards createFromParcel(Parcel source) {
            return new Rewards(source);
        }

        @Override
        public Rewards[] newArray(int size) {
            return new Rewards[size];
        }
    };
}
