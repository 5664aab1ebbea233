package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.ellaza.asyncrequest.util.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Represents a restaurant menu. It represents a list of possible products.
 */
public class Menu extends MenuEntry {
    /**
     * Changing this value makes earlier Java-serialized menus fail to deserialize.
     */
    private static final long serialVersionUID = 8L;

    /**
     * Exposing {@link java.lang.reflect.Field}
     */
    @SerializedName("Name")
    String name;

    /**
     * Exposing {@link java.lang.reflect.Field}
     */
    @SerializedName("Description")
    String description;

    @SerializedName("DontDisplayFlag")
    private boolean doNotDisplayFlag;

    @SerializedName("LastUpdatedDatetime")
    private String lastUpdatedDatetime;

    private Date mLastUpdatedDate;

    public void setLastUpdatedDate(Date lastUpdatedDate) {
        this.mLastUpdatedDate = lastUpdatedDate;
    }

    public Date getLastUpdatedDate() {
        return mLastUpdatedDate;
    }

    /**
     * Exposing {@link java.lang.reflect.Field}
     */
    @SerializedName("Assets")
    List<DigitalAsset> digitalAssets = Collections.emptyList();

    /**
     * Use when it's needed to deserialize empty menu (without groups).
     */
    public Menu() {
    }


    /**
     * The lists are stored as given, not copied.
     */
    public Menu(String name,
                String description,
                List<DigitalAsset> digitalAssets,
                List<MenuItemGroup> menuItemGroups,
                ArrayList<AvailabilitySchedule> availabilitySchedule,
                int id,
                DeliveryType deliveryType,
                Boolean browseOnlyFlag,
                Boolean doNotDisplayFlag) {

        // Menus built this way have null effective and expiry datetimes.
        super(id, deliveryType, null, null, browseOnlyFlag);

        this.name = name;
        this.description = description;
        this.digitalAssets = digitalAssets;
        this.menuItemGroups = menuItemGroups;
        this.availabilitySchedule = availabilitySchedule;
        this.doNotDisplayFlag = doNotDisplayFlag;
    }

    /**
     * super(in) reads the MenuEntry fields first, which matches writeToParcel calling super first.
     * This class's fields follow in the order name, description, lastUpdatedDatetime, assets,
     * groups, schedules, doNotDisplayFlag.
     */
    public Menu(Parcel in) {
        super(in);

        // Used to rebuild the elements of the three lists.
        ClassLoader classLoader = this.getClass().getClassLoader();

        name = in.readString();
        description = in.readString();
        lastUpdatedDatetime = in.readString();

        // Field initializers have already set immutable empty lists, and readList adds into the
        // list it is given, so a fresh ArrayList is needed before each read.
        digitalAssets = new ArrayList<>();
        in.readList(digitalAssets, classLoader);

        menuItemGroups = new ArrayList<>();
        in.readList(menuItemGroups, classLoader);

        availabilitySchedule = new ArrayList<>();
        in.readList(availabilitySchedule, classLoader);

        doNotDisplayFlag = in.readByte() != 0;
    }

    public boolean getDoNotDisplayFlag() {
        return doNotDisplayFlag;
    }

    public String getLastUpdatedDatetime() {
        return lastUpdatedDatetime;
    }

    /**
     * Any change to this order must be made the same way in Menu(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(lastUpdatedDatetime);
        dest.writeList(digitalAssets);
        dest.writeList(menuItemGroups);
        dest.writeList(availabilitySchedule);
        dest.writeByte((byte) (doNotDisplayFlag ? 1 : 0));
    }

    /**
     * @return Name of the menu.
     */
    public String getName() {
        return name;
    }

    /**
     * @return Description of menu (if is available).
     */
    public String getDescription() {
        return description;
    }

    /**
     * @return Assets of menu (if is available).
     */
    public List<DigitalAsset> getDigitalAssets() {
        return digitalAssets;
    }

    /**
     * @param digitalAssets - {@link #digitalAssets}
     */
    public void setDigitalAssets(List<DigitalAsset> digitalAssets) {
        this.digitalAssets = digitalAssets;
    }

    /**
     * @return all groups of the menu.
     */
    public List<MenuItemGroup> getMenuItemGroups() {
        return menuItemGroups;
    }

    /**
     * @param menuItemGroups - {@link #menuItemGroups}.
     */
    public void setMenuItemGroups(List<MenuItemGroup> menuItemGroups) {
        this.menuItemGroups = menuItemGroups;
    }

    /**
     * @return the {@link AvailabilitySchedule} of the menu (if is available).
     */
    public ArrayList<AvailabilitySchedule> getAvailabilitySchedule() {
        return availabilitySchedule;
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable's marshaled representation
     *
     * @return a bitmask indicating the set of special object types marshaled by this Parcelable
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Overrides MenuEntry.CREATOR so that unparcelling yields a Menu, with its own fields read.
     */
    public static final Creator<Menu> CREATOR = new Creator<Menu>() {
        @Override
        public Menu createFromParcel(Parcel in) {
            return new Menu(in);
        }

        @Override
        public Menu[] newArray(int size) {
            return new Menu[size];
        }
    };

    /**
     * Exposing {@link java.lang.reflect.Field}
     */
    @SerializedName("MenuItemGroups")
    List<MenuItemGroup> menuItemGroups = Collections.emptyList();

    /**
     * Exposing {@link java.lang.reflect.Field}
     */
    @SerializedName("AvailabilitySchedules")
    ArrayList<AvailabilitySchedule> availabilitySchedule = CommonUtils.emptyArrayList();
}
