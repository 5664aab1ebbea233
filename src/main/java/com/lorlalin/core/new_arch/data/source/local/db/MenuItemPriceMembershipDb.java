package com.lorlalin.core.new_arch.data.source.local.db;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * Join row from an option group to a price, also tagged with its menu item and menu. Its own id is
 * generated on insert.
 */
@SuppressWarnings("WeakerAccess")
@Entity(tableName = "menuItemPriceMembership")
public final class MenuItemPriceMembershipDb implements MenuItemReplaceable<MenuItemPriceMembershipDb>, MenuReplaceable{
    /**
     * The argument order is option group, price id, sequence. menuItemId and menuId are set
     * afterwards through their setters.
     */
    public MenuItemPriceMembershipDb(int menuItemOptionGroupId, int menuItemPriceId, int sequence){
        mMenuItemOptionGroupId = menuItemOptionGroupId;
        mMenuItemPriceId = menuItemPriceId;
        mSequence = sequence;
    }

    /**
     *
     * The menuId that this MenuItemPriceMembershipDb was
     * added with.
     *
     */
    @ColumnInfo(name = "menuId")
    private int mMenuId;

    @Override
    public int getMenuId() {
        return mMenuId;
    }

    @Override
    public void setMenuId(int menuId) {
        mMenuId = menuId;
    }

    /**
     *
     * The auto-generated ID of this membership
     *
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    private int mId;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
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
     * The parentGroup ID
     *
     */
    @ColumnInfo(name = "menuItemOptionGroupId")
    private final int mMenuItemOptionGroupId;

    public int getMenuItemOptionGroupId() {
        return mMenuItemOptionGroupId;
    }

    /**
     *
     * The menu item price ID
     *
     */
    @ColumnInfo(name = "menuItemPriceId")
    private final int mMenuItemPriceId;

    public int getMenuItemPriceId() {
        return mMenuItemPriceId;
    }

    /**
     *
     * The menu item ID this membership belongs to
     **/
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
     * The copy carries the group, price id and sequence only. Its id is 0, so Room gives it a
     * fresh key on insert, and menuItemId and menuId are 0 until set.
     */
    @Override
    public MenuItemPriceMembershipDb copy(){
        return new MenuItemPriceMembershipDb(mMenuItemOptionGroupId,mMenuItemPriceId,mSequence);
    }
}
