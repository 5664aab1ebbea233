package com.lorlalin.core.new_arch.data.source.local.db;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;

/**
 * MenuItemPairingDb
 *
 *
 * Pairs a parent MenuItem with side, drink and food MenuItems - and also
 * gives an additional sequence ordering for sorting
 *
 */
@Entity(tableName = "menuItemPairingMembership", primaryKeys = {"parentMenuItemId"})
public final class MenuItemPairingDb {

    // The key is parentMenuItemId alone. Each parent therefore has at most one row holding one
    // side, one drink and one food item, and a second row for the same parent conflicts on insert.
    // The sequence ranks whole rows, not the three pairings inside a row.
    public MenuItemPairingDb(int parentMenuItemId,
                             int sidePairingMenuItemId,
                             int drinkPairingMenuItemId,
                             int foodPairingMenuItemId,
                             int sequence){
        mParentMenuItemId = parentMenuItemId;
        mSidePairingMenuItemId = sidePairingMenuItemId;
        mDrinkPairingMenuItemId = drinkPairingMenuItemId;
        mFoodPairingMenuItemId = foodPairingMenuItemId;
        mSequence = sequence;
    }

    /**
     *
     * The Parent Menu Item ID
     *
     */
    @ColumnInfo(name = "parentMenuItemId")
    private final int mParentMenuItemId;

    public int getParentMenuItemId() {
        return mParentMenuItemId;
    }

    /**
     *
     * the side pairing ID
     *
     */
    @ColumnInfo(name = "sidePairingMenuItemId")
    private final int mSidePairingMenuItemId;

    public int getSidePairingMenuItemId() {
        return mSidePairingMenuItemId;
    }

    /**
     *
     * the drink pairing ID
     *
     */
    @ColumnInfo(name = "drinkPairingMenuItemId")
    private final int mDrinkPairingMenuItemId;

    public int getDrinkPairingMenuItemId() {
        return mDrinkPairingMenuItemId;
    }

    /**
     *
     * the food pairing ID
     *
     */
    @ColumnInfo(name = "foodPairingMenuItemId")
    private final int mFoodPairingMenuItemId;

    public int getFoodPairingMenuItemId() {
        return mFoodPairingMenuItemId;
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
}
