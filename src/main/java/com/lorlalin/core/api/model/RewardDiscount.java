/*
 * Holds a reward discount as read from JSON, with external id, item list, name, type, integer
 * value and an amount flag, exposes them through read-only getters and carries them through
 * Android parcels. Instances come from Gson or from CREATOR, because the only constructor takes a
 * Parcel and is protected.
 */
package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class RewardDiscount implements Serializable, Parcelable {

    @Expose
    @SerializedName("ExternalId")
    String externalId;

    @Expose
    @SerializedName("DiscountItems")
    ArrayList<DiscountItem> discountItems;

    @Expose
    @SerializedName("Name")
    String name;

    @Expose
    @SerializedName("Type")
    String type;

    @Expose
    @SerializedName("Value")
    int value;

    @Expose
    @SerializedName("ValueIsAmount")
    Boolean valueIsAmount;

    protected RewardDiscount(Parcel in) {
        externalId = in.readString();
        // Items are rebuilt with DiscountItem.CREATOR, pairing with writeTypedList in
        // writeToParcel, and a null list comes back as null.
        discountItems = in.createTypedArrayList(DiscountItem.CREATOR);
        name = in.readString();
        type = in.readString();
        value = in.readInt();
        // After a round trip the flag is never null; any non-zero byte reads as true.
        valueIsAmount = in.readByte() != 0;
    }

    public String getName() {
        return name;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getType() {
        return type;
    }

    public int getValue() {
        return value;
    }

    public Boolean getValueIsAmount() {
        return valueIsAmount;
    }

    public static final Creator<RewardDiscount> CREATOR = new Creator<RewardDiscount>() {
        @Override
        public RewardDiscount createFromParcel(Parcel in) {
            return new RewardDiscount(in);
        }

        @Override
        public RewardDiscount[] newArray(int size) {
            return new RewardDiscount[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order must match the Parcel constructor exactly: id, items, name, type, value,
        // flag.
        parcel.writeString(externalId);
        parcel.writeTypedList(discountItems);
        parcel.writeString(name);
        parcel.writeString(type);
        parcel.writeInt(value);
        // A null valueIsAmount is written as false.
        parcel.writeByte((byte) (Boolean.TRUE.equals(valueIsAmount) ? 1 : 0));
    }
}
