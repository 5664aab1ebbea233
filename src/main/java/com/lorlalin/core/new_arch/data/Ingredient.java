/*
 * Immutable Room row naming one ingredient of a menu item, together with its sequence value.
 */
package com.lorlalin.core.new_arch.data;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;

/**
 * There is one row per ingredient name per menu item.
 */
@Entity(
        tableName = "ingredient",
        primaryKeys = {"menuItemId", "name"}
)
public final class Ingredient {

    @ColumnInfo(name = "menuItemId")
    private final int menuItemId;

    @ColumnInfo(name = "name")
    private final String name;

    // This sequence is a String, unlike the int sequence columns elsewhere, so ordering by it
    // compares text: "10" sorts before "9".
    @ColumnInfo(name = "sequence")
    private final String sequence;

    public Ingredient(int menuItemId, String name, String sequence) {
        this.menuItemId = menuItemId;
        this.name = name;
        this.sequence = sequence;
    }

    public int getMenuItemId() {
        return menuItemId;
    }

    public String getName() {
        return name;
    }

    public String getSequence() {
        return sequence;
    }
}
