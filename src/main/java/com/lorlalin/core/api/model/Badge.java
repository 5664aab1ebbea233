package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Badge shown on a menu item (e.g. "New"), parsed by Gson, passed as a Parcel and also
 * Serializable. Badges are shown in sequence order.
 */
public class Badge implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName("Name")
    String name;

    @Expose
    @SerializedName("Label")
    String label;

    @Expose
    @SerializedName("Seq")
    int sequence;

    public Badge() {
    }

    public Badge(String name, String label, int sequence) {
        this.name = name;
        this.label = label;
        this.sequence = sequence;
    }

    /**
     * Reads name, label, then sequence, in the order writeToParcel writes them.
     */
    protected Badge(Parcel in) {
        name = in.readString();
        label = in.readString();
        sequence = in.readInt();
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public int getSequence() {
        return sequence;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(label);
        dest.writeInt(sequence);
    }

    public static final Creator<Badge> CREATOR = new Creator<Badge>() {
        @Override
        public Badge createFromParcel(Parcel source) {
            return new Badge(source);
        }

        @Override
        public Badge[] newArray(int size) {
            return new Badge[size];
        }
    };
}
