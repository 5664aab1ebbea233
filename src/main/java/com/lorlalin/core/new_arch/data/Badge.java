package com.lorlalin.core.new_arch.data;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;

/**
 * Room entity for a menu item badge, keyed on name and menuItemId, so a badge name can appear
 * once per menu item.
 */
@Entity(tableName = "badge",
        primaryKeys = {"name", "menuItemId"})
public final class Badge {

    @ColumnInfo(name = "menuItemId")
    private final int menuItemId;

    @ColumnInfo(name = "name")
    private final String name;

    @ColumnInfo(name = "label")
    private final String label;

    @ColumnInfo(name = "sequence")
    private final int sequence;

    public Badge(int menuItemId, String name, String label, int sequence) {
        this.menuItemId = menuItemId;
        this.name = name;
        this.label = label;
        this.sequence = sequence;
    }

    public int getSequence() {
        return sequence;
    }

    public int getMenuItemId() {
        return menuItemId;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }
}
