/*
 * Room row for one badge shown on a menu item, holding a name, a label and a sequence number. As
 * with the other MenuItemReplaceable rows, only the menu item id can change after construction,
 * either through setMenuItemId or on a copy.
 */
package com.lorlalin.core.new_arch.data.source.local.db;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.support.annotation.NonNull;

/**
 * Badge names are unique only within a menu item. The label is not part of the key, so two badges
 * with the same name on one item map to the same key even if their labels differ.
 */
@Entity(tableName = "badge",
        primaryKeys = {"name", "menuItemId"})
public final class BadgeDb implements MenuItemReplaceable<BadgeDb> {
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_LABEL = "label";
    private static final String COLUMN_MENU_ITEM = "menuItemId";
    private static final String COLUMN_SEQUENCE = "sequence";

    @NonNull
    @ColumnInfo(name = COLUMN_NAME)
    private final String mName;

    @ColumnInfo(name = COLUMN_LABEL)
    private final String mLabel;

    @ColumnInfo(name = COLUMN_SEQUENCE)
    private final int mSequence;

    // Mutable so the row can be reassigned to another item.
    @ColumnInfo(name = COLUMN_MENU_ITEM)
    private int mMenuItemId;

    public BadgeDb(int menuItemId, @NonNull String name, String label, int sequence) {
        mMenuItemId = menuItemId;
        mName = name;
        mLabel = label;
        mSequence = sequence;
    }

    public int getSequence() {
        return mSequence;
    }

    @Override
    public int getMenuItemId() {
        return mMenuItemId;
    }

    @Override
    public void setMenuItemId(int menuItemId) {
        mMenuItemId = menuItemId;
    }

    @Override
    public BadgeDb copy() {
        // Returns a new instance with every column, including the current menu item id.
        return new BadgeDb(mMenuItemId, mName, mLabel, mSequence);
    }

    @NonNull
    public String getName() {
        return mName;
    }

    public String getLabel() {
        return mLabel;
    }
}
