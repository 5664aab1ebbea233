/*
 * Room entity for a menu item option group: name, optional description, minimum and maximum
 * quantities, a single-selection flag, and the menu it was added with. Every column except menuId
 * is final and comes from the constructor. menuId is written later through setMenuId.
 */
package com.lorlalin.core.new_arch.data.source.local.db;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.Nullable;

@Entity(tableName = "menuItemOptionGroup")
public final class MenuItemOptionGroupDb implements MenuReplaceable {
    /**
     * Room uses this constructor to build rows read from the table. Its parameters match the final
     * columns, and Room fills menuId afterwards through its setter.
     */
    public MenuItemOptionGroupDb(int id,
                                 String name,
                                 @Nullable String description,
                                 int maxQuantity,
                                 int minQuantity,
                                 boolean singleSelectionFlag){
        mId = id;
        mName = name;
        mDescription = description;
        mMaxQuantity = maxQuantity;
        mMinQuantity = minQuantity;
        mSingleSelectionFlag = singleSelectionFlag;
    }

    /**
     *
     * The primaryKey of the menu Item Option Group
     *
     */
    @PrimaryKey
    @ColumnInfo(name = "id")
    private final int mId;

    /**
     * The caller supplies this primary key and nothing generates it, so ids must be unique across
     * groups.
     */
    public int getId() {
        return mId;
    }

    /**
     *
     * Menu item option group name
     *
     */
    @ColumnInfo(name = "name")
    private final String mName;

    public String getName() {
        return mName;
    }

    /**
     *
     * Menu item option group description
     *
     */
    @Nullable
    @ColumnInfo(name = "description")
    private final String mDescription;

    /**
     * Null when the row has no description.
     */
    @Nullable
    public String getDescription() {
        return mDescription;
    }

    /**
     *
     * the maxmum quantity allowed
     *
     */
    @ColumnInfo(name = "maxQuantity")
    private final int mMaxQuantity;

    public int getMaxQuantity() {
        return mMaxQuantity;
    }

    /**
     *
     * the minimum quantity allowed
     *
     */
    @ColumnInfo(name = "minQuantity")
    private final int mMinQuantity;

    public int getMinQuantity() {
        return mMinQuantity;
    }

    /**
     *
     * The single select flag
     *
     */
    @ColumnInfo(name = "singleSelectionFlag")
    private final boolean mSingleSelectionFlag;

    public boolean isSingleSelectionFlag() {
        return mSingleSelectionFlag;
    }

    /**
     *
     * The menuId that this MenuItemOptionGroupDb was
     * added with.
     *
     */
    @ColumnInfo(name = "menuId")
    private int mMenuId;

    /**
     * Part of MenuReplaceable, which lets callers read and overwrite the menu id on any row type
     * that implements it.
     */
    @Override
    public int getMenuId() {
        return mMenuId;
    }

    @Override
    public void setMenuId(int menuId) {
        mMenuId = menuId;
    }
}
