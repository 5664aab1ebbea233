/*
 * Pairs a restaurant id with a favorite flag, filled by Gson from "RestaurantId" and
 * "FavoriteFlag" or built directly, and passed between Android components as a Parcelable.
 * isFavoriteFlag and getFavoriteFlag return the same field.
 */
package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Favorite implements Parcelable, Serializable {

    @SerializedName("FavoriteFlag")
    boolean favoriteFlag;

    @SerializedName("RestaurantId")
    int restaurantId;

    public int getRestaurantId() {
        return restaurantId;
    }

    public void setRestaurantId(int restaurantId) {
        this.restaurantId = restaurantId;
    }

    public boolean isFavoriteFlag() {
        return favoriteFlag;
    }

    /**
     * Reads the flag and then the id, matching writeToParcel; the flag travels as an int, and any
     * positive value reads back as true.
     */
    protected Favorite(Parcel in) {
        this.favoriteFlag = in.readInt() > 0;
        this.restaurantId = in.readInt();
    }

    public Favorite(int restaurantId, boolean favoriteFlag) {
        this.favoriteFlag = favoriteFlag;
        this.restaurantId = restaurantId;
    }

    public static final Creator<Favorite> CREATOR = new Creator<Favorite>() {
        @Override
        public Favorite createFromParcel(Parcel in) {
            return new Favorite(in);
        }

        @Override
        public Favorite[] newArray(int size) {
            return new Favorite[size];
        }
    };

    public boolean getFavoriteFlag() {
        return favoriteFlag;
    }

    public void setFavoriteFlag(boolean favoriteFlag) {
        this.favoriteFlag = favoriteFlag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the flag as 1 or 0 so that the Parcel constructor's > 0 test restores it.
        dest.writeInt(this.favoriteFlag ? 1 : 0);
        dest.writeInt(this.restaurantId);
    }
}
