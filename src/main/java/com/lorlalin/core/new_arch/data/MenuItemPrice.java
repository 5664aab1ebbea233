/*
 * Room entity for the menuItemPrice table. Each row is one price of a menu item, with an amount, a
 * calorie count, an optional size label, and an optional point-of-sale id and price level.
 * menuItemId ties the row to its item, and nothing makes that column unique, so an item can own
 * several price rows.
 */
package com.lorlalin.core.new_arch.data;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.Nullable;

@Entity(tableName = "menuItemPrice")
public final class MenuItemPrice {

    @PrimaryKey()
    @ColumnInfo(name = "id")
    private final int menuItemPriceId;

    @ColumnInfo(name = "amount")
    private final float amount;

    @ColumnInfo(name = "calCount")
    private final int calCount;

    @Nullable
    @ColumnInfo(name = "size")
    private final String size;

    /**
     * posId and posPriceLevel are both nullable, so readers of getPosId and getPosPriceLevel must
     * check for null before using them.
     */
    @Nullable
    @ColumnInfo(name = "posId")
    private final String posId;

    @Nullable
    @ColumnInfo(name = "posPriceLevel")
    private final String posPriceLevel;

    @ColumnInfo(name = "menuItemId")
    private final int menuItemId;

    public MenuItemPrice(int id, float amount, int calCount, @Nullable String size, @Nullable String posId, @Nullable String posPriceLevel, int menuItemId) {
        this.menuItemPriceId = id;
        this.amount = amount;
        this.calCount = calCount;
        this.size = size;
        this.posId = posId;
        this.posPriceLevel = posPriceLevel;
        this.menuItemId = menuItemId;
    }

    public int getId() {
        return menuItemPriceId;
    }

    public float getAmount() {
        return amount;
    }

    public int getCalCount() {
        return calCount;
    }

    @Nullable
    public String getSize() {
        return size;
    }

    @Nullable
    public String getPosId() {
        return posId;
    }

    @Nullable
    public String getPosPriceLevel() {
        return posPriceLevel;
    }

    public int getMenuItemId() {
        return menuItemId;
    }

}
