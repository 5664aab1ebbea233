/*
 * Identifies a menu item by its menu, group and item ids, which Gson fills from "MenuId",
 * "MenuItemGroupId" and "MenuItemId". Two instances are equal when all three ids match, so it can
 * act as a key in hash-based collections. It moves through a Parcel as three ints in a fixed
 * order.
 */
package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DiscountItem implements Parcelable, Serializable {

    @SerializedName("MenuId")
    int menuId;

    @SerializedName("MenuItemGroupId")
    int menuItemGroupId;

    @SerializedName("MenuItemId")
    int menuItemId;


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DiscountItem that = (DiscountItem) o;

        if (menuId != that.menuId) return false;
        if (menuItemGroupId != that.menuItemGroupId) return false;
        return menuItemId == that.menuItemId;

    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier hash over the same three ids that equals compares; ids 1, 2 and 3
        // give (1*31+2)*31+3 = 1026.
        int result = menuId;
        result = 31 * result + menuItemGroupId;
        result = 31 * result + menuItemId;
        return result;
    }

    public DiscountItem() {
    }

    /**
     * Reads the ints in the same order writeToParcel writes them; changing one side alone
     * scrambles the ids.
     */
    public DiscountItem(Parcel in){
        menuId = in.readInt();
        menuItemGroupId = in.readInt();
        menuItemId = in.readInt();
    }

    public int getMenuId(){
        return menuId;
    }

    public int getMenuItemGroupId(){
        return menuItemGroupId;
    }

    public int getMenuItemId(){
        return menuItemId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(menuId);
        dest.writeInt(menuItemGroupId);
        dest.writeInt(menuItemId);
    }

    public static final Parcelable.Creator<DiscountItem> CREATOR
            = new Parcelable.Creator<DiscountItem>() {
        public DiscountItem createFromParcel(Parcel in) {
            return new DiscountItem(in);
        }

        @Override
        public DiscountItem[] newArray(int size) {
            return new DiscountItem[size];
        }
    };
}
