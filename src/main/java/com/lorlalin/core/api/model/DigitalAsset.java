package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Image of a restaurant, menu, item or event, parsed by Gson, passed as a Parcel and also
 * Serializable. The name is the image link (JSON "ImageLink") that ImageUtils turns into a URL;
 * assets are ordered by sequence ("Seq").
 */
public class DigitalAsset implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName("Id")
    int id;

    @Expose
    @SerializedName("ImageLink")
    String name;

    @Expose
    @SerializedName("Seq")
    int sequence;

    public DigitalAsset() {
    }

    public DigitalAsset(int id, String name, int sequence) {
        this.id = id;
        this.name = name;
        this.sequence = sequence;
    }

    /**
     * Reads id, name, then sequence, in the order writeToParcel writes them.
     */
    protected DigitalAsset(Parcel in) {
        id = in.readInt();
        name = in.readString();
        sequence = in.readInt();
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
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
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(sequence);
    }

    public static final Creator<DigitalAsset> CREATOR = new Creator<DigitalAsset>() {
        @Override
        public DigitalAsset createFromParcel(Parcel source) {
            return new DigitalAsset(source);
        }

        @Override
        public DigitalAsset[] newArray(int size) {
            return new DigitalAsset[size];
        }
    };
}
