package com.lorlalin.core.new_arch.data.source.local.db;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;

/**
 * Links a menu item to a menu item option group, with a sequence for ordering.
 *
 */
@SuppressWarnings("WeakerAccess")
@Entity(tableName = "menuItemMembership", primaryKeys = {"menuItemId","menuItemOptionGroupId", "sequence"})
public final class MenuItemMembershipDb implements MenuItemReplaceable<MenuItemMembershipDb>{
    // The argument order is option group, menu item, sequence. The key's column order starts with
    // menuItemId. Because the key spans all three columns, one item can sit in the same group at
    // several sequences.
    public MenuItemMembershipDb(int menuItemOptionGroupId, int menuItemId, int sequence){
        mMenuItemOptionGroupId = menuItemOptionGroupId;
        mMenuItemId = menuItemId;
        mSequence = sequence;
    }

    /**
     *
     * The menu's order...or its spot in the ranking of other
     * menuItems at this same level
     *
     */
    @ColumnInfo(name = "sequence")
    private final int mSequence;

    public int getSequence() {
        return mSequence;
    }

    /**
     *
     * The menuItem ID  - it's corresponding IDs
     *
     */
    @ColumnInfo(name = "menuItemId")
    private int mMenuItemId;

    @Override
    public int getMenuItemId() {
        return mMenuItemId;
    }

    @Override
    public void setMenuItemId(int menuItemId) {
        mMenuItemId = menuItemId;
    }

    /**
     *
     * The menuItemOptionGroup ID - it's corresponding IDs
     *
     */
    @ColumnInfo(name = "menuItemOptionGroupId")
    private final int mMenuItemOptionGroupId;

    public int getMenuItemOptionGroupId() {
        return mMenuItemOptionGroupId;
    }

    // This builds a new row from the current values, so it keeps any menuItemId set through
    // setMenuItemId.
    @Override
    public MenuItemMembershipDb copy(){
        return new MenuItemMembershipDb(mMenuItemOptionGroupId,mMenuItemId,mSequence);
    }
}
