/*
 * Links a customer to a restaurant through a membership code and id, which Gson reads from JSON.
 * It is parcelled as id, code, then restaurant id, and the Parcel constructor reads them in that
 * same order.
 */
package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CustomerMembership implements Parcelable {
/**
 * Declared ahead of the fields, this is the field Android locates by name, and createFromParcel
 * hands the Parcel to the public Parcel constructor.
 */
public static final Parcelable.Creator<CustomerMembership> CREATOR = new Parcelable
        .Creator<CustomerMembership>() {

    @Override
    public CustomerMembership createFromParcel(Parcel in) {
        return new CustomerMembership(in);
    }

    @Override
    public CustomerMembership[] newArray(int size) {
        return new CustomerMembership[size];
    }
};
    @Expose
    @SerializedName("Id")
    int id;
    @Expose
    @SerializedName("MembershipCode")
    String membershipCode;
    @Expose
    @SerializedName("RestaurantId")
    int restaurantId;

    public CustomerMembership() {
    }

    public CustomerMembership(Parcel in) {
        id = in.readInt();
        membershipCode = in.readString();
        restaurantId = in.readInt();
    }

    public int getId() {
        return id;
    }

    public String getMembershipCode() {
        return membershipCode;
    }

    /**
     * Overwrites all three fields in place from another membership, so existing references to this
     * object see the new values. A null argument throws NullPointerException.
     */
    public void copy(CustomerMembership cm) {
        this.id = cm.id;
        this.membershipCode = cm.membershipCode;
        this.restaurantId = cm.restaurantId;
    }

    public int getRestaurantId() {
        return restaurantId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor, so a new field has to be added at the
     * same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(membershipCode);
        dest.writeInt(restaurantId);
    }
}
