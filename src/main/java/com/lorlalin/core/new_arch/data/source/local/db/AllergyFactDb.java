/*
 * Room row for one allergy fact of a menu item: a code, a display name and a preference flag. The
 * menu item id is the only mutable field, so MenuItemReplaceable callers can point a fact at
 * another item, or take a copy and change that instead.
 */
package com.lorlalin.core.new_arch.data.source.local.db;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.support.annotation.NonNull;

/**
 * The composite key allows each code once per menu item, so the same code may appear under many
 * items.
 */
@Entity(tableName = "allergyFact",
        primaryKeys = {"code", "menuItemId"})
public final class AllergyFactDb implements MenuItemReplaceable<AllergyFactDb> {
    private static final String COLUMN_CODE = "code";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_MENU_ITEM = "menuItemId";
    private static final String COLUMN_IS_PREFERENCE = "isPreference";

    @NonNull
    @ColumnInfo(name = COLUMN_CODE)
    private final String mCode;

    @ColumnInfo(name = COLUMN_NAME)
    private final String mName;

    @ColumnInfo(name = COLUMN_IS_PREFERENCE)
    private final boolean mIsPreference;

    public boolean isPreference() {
        return mIsPreference;
    }

    // Not final, unlike the other columns, so setMenuItemId can move the row to another item.
    @ColumnInfo(name = COLUMN_MENU_ITEM)
    private int mMenuItemId;

    @Override
    public int getMenuItemId() {
        return mMenuItemId;
    }

    @Override
    public void setMenuItemId(int menuItemId) {
        mMenuItemId = menuItemId;
    }

    @Override
    public AllergyFactDb copy() {
        // Copies every column, so changing the copy's menu item id leaves this instance untouched.
        return new AllergyFactDb(mMenuItemId, mCode, mName, mIsPreference);
    }

    public AllergyFactDb(int menuItemId, @NonNull String code, String name, boolean isPreference) {
        mMenuItemId = menuItemId;
        mName = name;
        mCode = code;
        mIsPreference = isPreference;
    }

    public String getName() {
        return mName;
    }

    @NonNull
    public String getCode() {
        return mCode;
    }
}
