/*
 * Room entity for one menu item option row: its name, amount, calories, size, price id, owning
 * option group and the menu it was added with. Rows are built through the constructors and read
 * back through the getters. menuId is the one mutable column and is set through the
 * MenuReplaceable methods after construction.
 */
package com.lorlalin.core.new_arch.data.source.local.db;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.Nullable;

@SuppressWarnings("WeakerAccess")
@Entity(tableName = "menuItemOption")
public final class MenuItemOptionDb implements MenuReplaceable {
    public MenuItemOptionDb(int id,
                            String name,
                            double amount,
                            Integer calCount,
                            @Nullable String size,
                            @Nullable int priceId,
                            @Nullable Integer menuItemOptionGroupId) {
        mId = id;
        mName = name;
        mAmount = amount;
        mCalCount = calCount;
        mSize = size;
        mPriceId = priceId;
        mMenuItemOptionGroupId = menuItemOptionGroupId;
    }

    /**
     *
     * Creates an option with no price, calories, size or price id.
     *
     */
    @Ignore
    public MenuItemOptionDb(int id,
                            String name,
                            @Nullable Integer menuItemOptionGroupId){
        // Delegates with amount 0.0, calCount 0, size null and priceId 0, and keeps the given id,
        // name and group id.
        this(id,name,0.0,0, null, 0, menuItemOptionGroupId);
    }

    /**
     *
     * The id of the menu Item Option
     **/
    @PrimaryKey
    @ColumnInfo(name = "id")
    private final int mId;

    public int getId() {
        return mId;
    }

    /**
     *
     * Menu item option name
     *
     */
    @ColumnInfo(name = "name")
    private final String mName;

    public String getName() {
        return mName;
    }

    /**
     *
     * price of the menu item option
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

    /**
     * Boxed Integer, so this returns null when the stored calories column is null.
     */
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
     * The price id
     *
     */
    @Nullable
    @ColumnInfo(name = "priceId")
    private final int mPriceId;

    @Nullable
    public int getPriceId() {
        return mPriceId;
    }

    /**
     *
     * The menuItemOptionGroupId...
     *
     */
    @Nullable
    @ColumnInfo(name = "menuItemOptionGroupId")
    private final Integer mMenuItemOptionGroupId;

    /**
     * Returns null when the row holds no option group id.
     */
    @Nullable
    public Integer getMenuItemOptionGroupId() {
        return mMenuItemOptionGroupId;
    }

    /**
     *
     * The menuId that this MenuItemOptionDb was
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
}
