/*
 * Models one option group of a menu item. Its choices, under the JSON key Options, are a list of
 * MenuItem, bounded by minQuantity and maxQuantity and marked by a single-selection flag. Each
 * field carries @Expose, which matters when Gson is built to exclude fields without it. Parcel
 * order is description, id, name, max, min, items, then the flag as an int.
 */
package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MenuItemOption implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName("Description")
    String description;

    @Expose
    @SerializedName("Id")
    int id;

    @Expose
    @SerializedName("Name")
    String name;

    @Expose
    @SerializedName("MaxQuantity")
    int maxQuantity;

    @Expose
    @SerializedName("MinQuantity")
    int minQuantity;

    /**
     * The items list is stored by reference and is not copied.
     */
    public MenuItemOption(int id, String name, String description, int maxQuantity, int minQuantity, List<MenuItem> items, boolean singleSelectionFlag){
        this.description = description;
        this.id = id;
        this.name = name;
        this.maxQuantity = maxQuantity;
        this.minQuantity = minQuantity;
        this.items = items;
        this.singleSelectionFlag = singleSelectionFlag;

    }

    @Expose
    @SerializedName("Options")
    List<MenuItem> items = Collections.emptyList();

    @Expose
    @SerializedName("SingleSelectionFlag")
    boolean singleSelectionFlag = Boolean.FALSE;

    public MenuItemOption(){

    }

    public MenuItemOption(Parcel in) {

        description = in.readString();

        id = in.readInt();

        name = in.readString();

        maxQuantity = in.readInt();

        minQuantity = in.readInt();

        items = new ArrayList<MenuItem>();

        // The class loader passed here is used to resolve the classes of the list elements as they
        // are read.
        in.readList(items, this.getClass().getClassLoader());

        // Any positive int reads as true. writeToParcel only writes 1 or 0, so a round trip keeps
        // the value.
        singleSelectionFlag = (in.readInt() > 0) ? true : false;
    }

    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }

    public List<MenuItem> getItems() {
        return items;
    }

    public String getName() {
        return name;
    }

    public int getMaxQuantity() {
        return maxQuantity;
    }

    public int getMinQuantity() {
        return minQuantity;
    }

    public boolean isSingleSelectionFlag() {
        return singleSelectionFlag;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Must stay in the same order as the reads in the Parcel constructor.
     */
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(description);
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(maxQuantity);
        dest.writeInt(minQuantity);
        dest.writeList(items);
        dest.writeInt(singleSelectionFlag ? 1 : 0);

    }

    public static final Creator<MenuItemOption> CREATOR = new Creator<MenuItemOption>() {
        public MenuItemOption createFromParcel(Parcel in) {
            return new MenuItemOption(in);
        }

        public MenuItemOption[] newArray(int size) {
            return new MenuItemOption[size];
        }
    };

}
