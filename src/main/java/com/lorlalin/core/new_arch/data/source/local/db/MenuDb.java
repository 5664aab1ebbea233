/*
 * Immutable Room row for one menu, keyed by id alone. It holds an optional name and description, a
 * type id and three flags: browse only, do not display, and whether the menu holds modifiers.
 * Every column is set once by the constructor and is only read through getters.
 */
package com.lorlalin.core.new_arch.data.source.local.db;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.Nullable;

@Entity(tableName = "menu")
public final class MenuDb {
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_DESCRIPTION = "description";
    private static final String COLUMN_TYPE_ID = "typeId";
    private static final String COLUMN_BROWSE_ONLY = "browseOnly";
    private static final String COLUMN_DO_NOT_DISPLAY = "doNotDisplay";
    private static final String COLUMN_MODIFIERS_MENU = "modifiersMenu";

    /**
     * Keyed by id alone, so a second menu with an existing id maps to the same row whatever its
     * other columns hold.
     */
    @PrimaryKey
    @ColumnInfo(name = COLUMN_ID)
    private final int mId;

    /**
     * Name and description may be null, so callers must check them before use.
     */
    @Nullable
    @ColumnInfo(name = COLUMN_NAME)
    private final String mName;

    @Nullable
    @ColumnInfo(name = COLUMN_DESCRIPTION)
    private final String mDescription;

    @ColumnInfo(name = COLUMN_TYPE_ID)
    private final int mTypeId;

    @ColumnInfo(name = COLUMN_BROWSE_ONLY)
    private final boolean mBrowseOnly;

    @ColumnInfo(name = COLUMN_DO_NOT_DISPLAY)
    private final boolean mDoNotDisplay;

    /**
     * If true, this menu holds modifiers.
     */
    @ColumnInfo(name = COLUMN_MODIFIERS_MENU)
    private final boolean mModifiersMenu;


    /**
     * The three boolean flags come last, in the order browseOnly, doNotDisplay, modifiersMenu.
     * Swapping them still compiles because all three share a type.
     */
    public MenuDb(int id, @Nullable String name, @Nullable String description, int typeId,
                  boolean browseOnly, boolean doNotDisplay, boolean modifiersMenu) {
        mId = id;
        mName = name;
        mDescription = description;
        mTypeId = typeId;
        mBrowseOnly = browseOnly;
        mDoNotDisplay = doNotDisplay;
        mModifiersMenu = modifiersMenu;
    }


    public boolean isDoNotDisplay() {
        return mDoNotDisplay;
    }

    public boolean isModifiersMenu() {
        return mModifiersMenu;
    }

    public int getId() {
        return mId;
    }

    @Nullable
    public String getName() {
        return mName;
    }

    @Nullable
    public String getDescription() {
        return mDescription;
    }

    public int getTypeId() {
        return mTypeId;
    }

    public boolean isBrowseOnly() {
        return mBrowseOnly;
    }
}
