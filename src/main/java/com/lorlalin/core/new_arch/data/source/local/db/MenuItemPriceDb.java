/*
 * Room entity for one price of a menu item: amount, calories, size and the menu it was added with.
 * The key is the pair of price id and menu item id, so the same price id may appear once per menu
 * item. As a MenuItemReplaceable, a price can be copied and have its menu item id rewritten.
 */
package com.lorlalin.core.new_arch.data.source.local.db;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.support.annotation.Nullable;

@SuppressWarnings("WeakerAccess")
@Entity(tableName = "menuItemPrice", primaryKeys = {"id","menuItemId"})
public final class MenuItemPriceDb implements MenuItemReplaceable<MenuItemPriceDb>, MenuReplaceable{
    public MenuItemPriceDb(int id, int menuItemId, double amount,
                            Integer calCount,
                            @Nullable String size){
        mId = id;
        mAmount = amount;
        mCalCount = calCount;
        mSize = size;
        mMenuItemId = menuItemId;
    }

    /**
     *
     * The menuId that this MenuItemPriceDb was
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
     * The price ID
     *
     */
    @ColumnInfo(name = "id")
    private final int mId;

    public int getId() {
        return mId;
    }

    /**
     *
     * price of the menu option
     *
     */
    @ColumnInfo(name = "amount")
    private final double mAmount;

    public double getAmount() {
        return mAmount;
    }

    /**
     *
     * The calories
     *
     */
    @ColumnInfo(name = "calCount")
    private final Integer mCalCount;

    // Boxed, so this returns null when the stored calories column is null.
    public Integer getCalCount() {
        return mCalCount;
    }

    /**
     *
     * The size
     *
     */
    @Nullable
    @ColumnInfo(name = "size")
    private final String mSize;

    @Nullable
    public String getSize() {
        return mSize;
    }

    /**
     *
     * The menu item ID this price belongs to
     **/
    @ColumnInfo(name = "menuItemId")
    private int mMenuItemId;

    @Override
    public int getMenuItemId() {
        return mMenuItemId;
    }

    // menuItemId is part of the primary key, so changing it makes the row address a different key
    // when it is next written.
    @Override
    public void setMenuItemId(int menuItemId) {
        mMenuItemId = menuItemId;
    }

    // Copies every constructor column. menuId is not a constructor argument, so the copy holds 0
    // until setMenuId is called.
    @Override
    public MenuItemPriceDb copy(){
        return new MenuItemPriceDb(mId,mMenuItemId,mAmount,mCalCount,mSize);
    }
}
