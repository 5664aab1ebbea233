package com.lorlalin.core.new_arch.data.source.local.db;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * MenuItemGroupMembershipDb
 *
 *
 * Maps a MenuItem to a GroupID - and also gives an additional
 * sequence ordering for sorting
 *
 */
@Entity(tableName = "menuItemGroupMembership")
public final class MenuItemGroupMembershipDb {
    /**
     * Room generates this id on insert while it is 0. The constructor never sets it, so Room
     * writes the generated key back through setId.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    private int mId;

    /**
     * The argument order is menu item, sequence, group. All three are plain ints, so a swap still
     * compiles, and the final fields cannot be fixed later.
     */
    public MenuItemGroupMembershipDb(int menuItemId, int sequence, int menuItemGroupId){
        mMenuItemGroupId = menuItemGroupId;
        mMenuItemId = menuItemId;

        mSequence = sequence;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    /**
     *
     * The Group ID (in effect this is the foreign key) to this
     * menu item.
     *
     */
    @ColumnInfo(name = "menuItemGroupId")
    private final int mMenuItemGroupId;

    public int getMenuItemGroupId() {
        return mMenuItemGroupId;
    }

    /**
     *
     * Order of this item in the list. Lower number is
     * higher up in the list
     *
     */
    @ColumnInfo(name = "sequence")
    private final int mSequence;

    public int getSequence() {
        return mSequence;
    }

    /**
     *
     * The Menu Item ID (in effect this is the foreign key) to this
     * menu item.
     *
     */
    @ColumnInfo(name = "menuItemId")
    private final int mMenuItemId;

    public int getMenuItemId() {
        return mMenuItemId;
    }

}
