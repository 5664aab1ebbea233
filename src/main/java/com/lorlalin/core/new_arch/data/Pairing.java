/*
 * Links to another menu item by id, with the names of the order types it applies to; Gson reads
 * it, and it travels as a Parcel inside MenuItemNew's pairing and side lists.
 */
package com.lorlalin.core.new_arch.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Pairing implements Parcelable {

    @SerializedName("MenuItemId")
    @Expose
    private Integer menuItemId;

    @SerializedName("OrderTypes")
    @Expose
    private List<String> orderTypes = null;

    /**
     * Gson can build through this no-arg constructor, so orderTypes starts null.
     */
    public Pairing() {
    }


    public static final Creator<Pairing> CREATOR = new Creator<Pairing>() {
        @Override
        public Pairing createFromParcel(Parcel in) {
            return new Pairing(in);
        }

        @Override
        public Pairing[] newArray(int size) {
            return new Pairing[size];
        }
    };

    /**
     * Reads in the order writeToParcel writes; menuItemId uses readValue, so a null id survives
     * the trip.
     */
    protected Pairing(Parcel in) {
        menuItemId = (Integer) in.readValue(Integer.class.getClassLoader());
        orderTypes = in.createStringArrayList();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(menuItemId);
        dest.writeStringList(orderTypes);
    }
}
