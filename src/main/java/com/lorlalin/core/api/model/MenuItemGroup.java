/*
 * Models a menu item group that Gson fills from JSON through the @SerializedName keys, and that
 * can also travel as Java-serialized or Android Parcel data. writeToParcel writes the id, name,
 * digital assets, three pairing group ids, description, display flag and menu items, and the
 * Parcel constructor reads them back in that same order. mBrowseOnly, mMenuId and mInternalId are
 * not parceled, so a copy rebuilt from a Parcel has false, 0 and 0 for them. equals and hashCode
 * cover the JSON fields, the menu items and the browse-only flag, but not the menu id or the
 * internal id.
 */
package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.lorlalin.core.new_arch.data.MenuItemNew;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MenuItemGroup implements Serializable, Parcelable {

    /**
     * Changing this value makes previously Java-serialized instances fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 4L;

    public int getInternalId() {
        return mInternalId;
    }

    @SerializedName("Id")
    int id;

    @SerializedName("Name")
    String name;

    @SerializedName("DigitalAssets")
    List<DigitalAsset> digitalAssets = Collections.emptyList();

    @SerializedName("DrinkPairingsGroupId")
    int drinkPairingsGroupId;

    @SerializedName("FoodPairingsGroupId")
    int foodPairingsGroupId;

    @SerializedName("SidePairingsGroupId")
    int sidePairingsGroupId;

    @SerializedName("Description")
    String description;

    @SerializedName("DontDisplayFlag")
    boolean dontDisplayFlag;

    private List<MenuItemNew> mMenuItems = new ArrayList<>();

    /**
     * Being transient, this flag is skipped by Java serialization and by Gson's default exclusion,
     * and writeToParcel does not write it either, so every such copy comes back false.
     */
    private transient boolean mBrowseOnly;

    /**
     * This field is kept by Java serialization but is not parceled, and it is not part of equals
     * or hashCode.
     */
    private int mMenuId;

    public int getMenuId() {
        return mMenuId;
    }

    private int mInternalId;


    /**
     * Both lists are stored by reference, so later changes the caller makes to them show up in
     * this group.
     */
    public MenuItemGroup(int id, String name, List<DigitalAsset> digitalAssets, int drinkPairingsGroupId, int foodPairingsGroupId, int sidePairingsGroupId, String description, boolean dontDisplayFlag, List<MenuItemNew> menuItems, boolean browseOnly, int menuId, int internalId) {
        this.id = id;
        this.name = name;
        this.digitalAssets = digitalAssets;
        this.drinkPairingsGroupId = drinkPairingsGroupId;
        this.foodPairingsGroupId = foodPairingsGroupId;
        this.sidePairingsGroupId = sidePairingsGroupId;
        this.description = description;
        this.dontDisplayFlag = dontDisplayFlag;
        mMenuItems = menuItems;
        mBrowseOnly = browseOnly;
        mMenuId = menuId;
        mInternalId = internalId;
    }

    public MenuItemGroup() {

    }

    /**
     * The int and boolean fields are compared first because they are cheap, and the null-safe
     * checks follow. Two groups that differ only in mMenuId or mInternalId compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MenuItemGroup that = (MenuItemGroup) o;

        if (id != that.id) return false;
        if (drinkPairingsGroupId != that.drinkPairingsGroupId) return false;
        if (foodPairingsGroupId != that.foodPairingsGroupId) return false;
        if (sidePairingsGroupId != that.sidePairingsGroupId) return false;
        if (dontDisplayFlag != that.dontDisplayFlag) return false;
        if (mBrowseOnly != that.mBrowseOnly) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (digitalAssets != null ? !digitalAssets.equals(that.digitalAssets) : that.digitalAssets != null)
            return false;
        if (description != null ? !description.equals(that.description) : that.description != null)
            return false;
        return mMenuItems != null ? mMenuItems.equals(that.mMenuItems) : that.mMenuItems == null;

    }

    /**
     * Uses the same fields as equals, with the 31 multiplier, so equal groups hash alike. Because
     * the hash depends on mMenuItems, replacing or mutating that list while the group sits in a
     * HashSet or HashMap leaves it under a stale bucket.
     */
    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (digitalAssets != null ? digitalAssets.hashCode() : 0);
        result = 31 * result + drinkPairingsGroupId;
        result = 31 * result + foodPairingsGroupId;
        result = 31 * result + sidePairingsGroupId;
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (dontDisplayFlag ? 1 : 0);
        result = 31 * result + (mMenuItems != null ? mMenuItems.hashCode() : 0);
        result = 31 * result + (mBrowseOnly ? 1 : 0);
        return result;
    }

    public List<MenuItemNew> getMenuItems() {
        return mMenuItems;
    }

    /**
     * Replaces the list reference, which changes equals and hashCode for this group.
     */
    public void setMenuItems(List<MenuItemNew> menuItems) {
        mMenuItems = menuItems;
    }

    public String getDescription() {
        return description;
    }

    public boolean isDontDisplayFlag() {
        return dontDisplayFlag;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<DigitalAsset> getDigitalAssets() {
        return digitalAssets;
    }

    public String getName() {
        return name;
    }

    public boolean isBrowseOnly() {
        return mBrowseOnly;
    }

    public void setBrowseOnly(boolean browseOnly) {
        mBrowseOnly = browseOnly;
    }

    public int getDrinkPairingsGroupId() {
        return drinkPairingsGroupId;
    }

    public int getFoodPairingsGroupId() {
        return foodPairingsGroupId;
    }

    public int getSidePairingsGroupId() {
        return sidePairingsGroupId;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the reads in the Parcel constructor field for field, or
     * every later field is read from the wrong offset.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeTypedList(this.digitalAssets);
        dest.writeInt(this.drinkPairingsGroupId);
        dest.writeInt(this.foodPairingsGroupId);
        dest.writeInt(this.sidePairingsGroupId);
        dest.writeString(this.description);
        dest.writeByte(this.dontDisplayFlag ? (byte) 1 : (byte) 0);
        // writeList writes each element through writeValue, so each MenuItemNew must be a type
        // that Parcel can write, such as a Parcelable or Serializable.
        dest.writeList(this.mMenuItems);
    }

    protected MenuItemGroup(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        // Pairs with writeTypedList above and builds each element with DigitalAsset.CREATOR.
        this.digitalAssets = in.createTypedArrayList(DigitalAsset.CREATOR);
        this.drinkPairingsGroupId = in.readInt();
        this.foodPairingsGroupId = in.readInt();
        this.sidePairingsGroupId = in.readInt();
        this.description = in.readString();
        this.dontDisplayFlag = in.readByte() != 0;
        // A new list is created here because readList appends into the list it is given.
        this.mMenuItems = new ArrayList<MenuItemNew>();
        in.readList(this.mMenuItems, MenuItemNew.class.getClassLoader());
    }

    public static final Creator<MenuItemGroup> CREATOR = new Creator<MenuItemGroup>() {
        @Override
        public MenuItemGroup createFromParcel(Parcel source) {
            return new MenuItemGroup(source);
        }

        @Override
        public MenuItemGroup[] newArray(int size) {
            return new MenuItemGroup[size];
        }
    };
}
