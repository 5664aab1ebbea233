/*
 * Immutable Room row placing a menu item into an option group at a sequence position.
 */
package com.lorlalin.core.new_arch.data;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;

/**
 * All three columns form the key, so one item may sit in one option group at several sequence
 * values.
 */
@Entity(
        tableName = "menuItemMembership",
        primaryKeys = {"menuItemId", "menuItemOptionGroupId", "sequence"}
)
public final class MenuItemMembership {

    @ColumnInfo(name = "menuItemId")
    private final int menuItemId;

    @ColumnInfo(name = "menuItemOptionGroupId")
    private final int menuItemOptionGroupId;

    @ColumnInfo(name = "sequence")
    private final int sequence;

    // Takes the option group id first, unlike the field order: new MenuItemMembership(7, 42, 1)
    // puts item 42 in option group 7 at sequence 1.
    public MenuItemMembership(int menuItemOptionGroupId, int menuItemId, int sequence) {
        this.menuItemOptionGroupId = menuItemOptionGroupId;
        this.menuItemId = menuItemId;
        this.sequence = sequence;
    }

    public int getSequence() {
        return sequence;
    }

    public int getMenuItemId() {
        return menuItemId;
    }

    public int getMenuItemOptionGroupId() {
        return menuItemOptionGroupId;
    }
}
