/*
 * Room entity for the menuItemPairingMembership table. For one parent menu item, it holds the ids
 * of a side, a drink and a food item paired with it, plus a sequence value. All fields are final
 * and are filled only by the constructor.
 */
package com.lorlalin.core.new_arch.data;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;

/**
 * Only parentMenuItemId forms the key, so each parent has at most one pairing row. Sequence is
 * stored but does not make rows distinct, and a second row for the same parent conflicts.
 */
@Entity(tableName = "menuItemPairingMembership",
        primaryKeys = "parentMenuItemId")
public final class MenuItemPairing {

    @ColumnInfo(name = "parentMenuItemId")
    private final int parentMenuItemId;

    @ColumnInfo(name = "sidePairingMenuItemId")
    private final int sidePairingMenuItemId;

    @ColumnInfo(name = "drinkPairingMenuItemId")
    private final int drinkPairingMenuItemId;

    @ColumnInfo(name = "foodPairingMenuItemId")
    private final int foodPairingMenuItemId;

    @ColumnInfo(name = "sequence")
    private final int sequence;

    public MenuItemPairing(int parentMenuItemId, int sidePairingMenuItemId, int drinkPairingMenuItemId, int foodPairingMenuItemId, int sequence) {
        this.parentMenuItemId = parentMenuItemId;
        this.sidePairingMenuItemId = sidePairingMenuItemId;
        this.drinkPairingMenuItemId = drinkPairingMenuItemId;
        this.foodPairingMenuItemId = foodPairingMenuItemId;
        this.sequence = sequence;
    }

    public int getParentMenuItemId() {
        return parentMenuItemId;
    }

    public int getSidePairingMenuItemId() {
        return sidePairingMenuItemId;
    }

    public int getDrinkPairingMenuItemId() {
        return drinkPairingMenuItemId;
    }

    public int getFoodPairingMenuItemId() {
        return foodPairingMenuItemId;
    }

    public int getSequence() {
        return sequence;
    }

}
