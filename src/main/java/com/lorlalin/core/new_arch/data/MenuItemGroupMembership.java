/*
 * Immutable Room row placing a menu item into a menu item group at a sequence position.
 */
package com.lorlalin.core.new_arch.data;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;

/**
 * All three columns form the key, so the same item may appear in one group more than once as long
 * as each sequence differs, for example (3, 42, 1) and (3, 42, 2).
 */
@Entity(
        tableName = "menuItemGroupMembership",
        primaryKeys = {"menuItemGroupId", "menuItemId", "sequence"}
)
public final class MenuItemGroupMembership {

    @ColumnInfo(name = "menuItemGroupId")
    private final int menuItemGroupId;

    @ColumnInfo(name = "menuItemId")
    private final int menuItemId;

    @ColumnInfo(name = "sequence")
    private final int sequence;

    public MenuItemGroupMembership(int menuItemGroupId, int menuItemId, int sequence) {
        this.menuItemGroupId = menuItemGroupId;
        this.menuItemId = menuItemId;
        this.sequence = sequence;
    }

    public int getMenuItemGroupId() {
        return menuItemGroupId;
    }

    public int getSequence() {
        return sequence;
    }

    public int getMenuItemId() {
        return menuItemId;
    }
}
