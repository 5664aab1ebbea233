/*
 * Holds one named ingredient and its position. It is filled from JSON by Gson, or built directly
 * through the two-argument constructor. It can be sent as a Parcel or through Java serialization.
 */
package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One ingredient of a menu item, parsed by Gson, passed as a Parcel and also Serializable.
 */
public class Ingredients implements Parcelable, Serializable {

    /**
     * The serialization id is fixed at 1. Data serialized under a different id would fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName("Name")
    String name;

    /**
     * The sequence is a primitive int, so a JSON object without "Seq" leaves it at 0 rather than
     * null.
     */
    @Expose
    @SerializedName("Seq")
    int sequence;

    public Ingredients() {
    }

    /**
     * Builds an ingredient in code without going through Gson.
     */
    public Ingredients(String name, int sequence) {
        this.name = name;
        this.sequence = sequence;
    }

    /**
     * Reads name, then sequence, in the order writeToParcel writes them.
     */
    protected Ingredients(Parcel in) {
        name = in.readString();
        sequence = in.readInt();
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

    /**
     * The name has to be written before the sequence, because the Parcel constructor reads them in
     * that order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(sequence);
    }

    public static final Creator<Ingredients> CREATOR = new Creator<Ingredients>() {
        @Override
        public Ingredients createFromParcel(Parcel source) {
            return new Ingredients(source);
        }

        @Override
        public Ingredients[] newArray(int size) {
            return new Ingredients[size];
        }
    };
}
