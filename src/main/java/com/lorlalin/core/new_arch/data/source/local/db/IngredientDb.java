/*
 * Room row naming one ingredient of a menu item, with its sequence number. The menu item id is the
 * only mutable column, so a caller can retarget the row, or a copy of it, through
 * MenuItemReplaceable.
 */
package com.lorlalin.core.new_arch.data.source.local.db;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.support.annotation.NonNull;

/**
 * An ingredient name may appear once per menu item; the sequence is not part of the key.
 */
@Entity(tableName = "ingredient",
        primaryKeys = {"menuItemId", "name"})
public final class IngredientDb implements MenuItemReplaceable<IngredientDb> {
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_MENU_ITEM = "menuItemId";
    private static final String COLUMN_SEQUENCE = "sequence";

    @NonNull
    @ColumnInfo(name = COLUMN_NAME)
    private final String mName;

    @ColumnInfo(name = COLUMN_SEQUENCE)
    private final int mSequence;

    // Left non-final so setMenuItemId can change it.
    @ColumnInfo(name = COLUMN_MENU_ITEM)
    private int mMenuItemId;

    public IngredientDb(int menuItemId, @NonNull String name, int sequence) {
        mMenuItemId = menuItemId;
        mName = name;
        mSequence = sequence;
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
    public IngredientDb copy() {
        return new IngredientDb(mMenuItemId, mName, mSequence);
    }

    @NonNull
    public String getName() {
        return mName;
    }

    public int getSequence() {
        return mSequence;
    }
}
