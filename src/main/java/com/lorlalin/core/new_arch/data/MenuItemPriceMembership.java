/*
 * Room entity that places a menu item price into an option group at a position given by sequence;
 * each row is three ints fixed by the constructor.
 */
package com.lorlalin.core.new_arch.data;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;

/**
 * All three columns form the key, so one price can sit in the same group at several positions, but
 * an identical triple conflicts.
 */
@Entity(tableName = "menuItemPriceMembership",
        primaryKeys = {"menuItemOptionGroupId", "menuItemPriceId", "sequence" })
public final class MenuItemPriceMembership {

    @ColumnInfo(name = "menuItemOptionGroupId")
    private final int menuItemOptionGroupId;

    @ColumnInfo(name = "menuItemPriceId")
    private final int menuItemPriceId;

    @ColumnInfo(name = "sequence")
    private final int sequence;

    public MenuItemPriceMembership(int menuItemOptionGroupId, int menuItemPriceId, int sequence) {
        this.menuItemOptionGroupId = menuItemOptionGroupId;
        this.menuItemPriceId = menuItemPriceId;
        this.sequence = sequence;
    }

    public int getSequence() {
        return sequence;
    }

    public int getMenuItemOptionGroupId() {
        return menuItemOptionGroupId;
    }

    public int getMenuItemPriceId() {
        return menuItemPriceId;
    }

}
