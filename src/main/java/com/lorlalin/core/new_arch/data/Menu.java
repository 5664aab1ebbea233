/*
 * Immutable Room row for one menu: its id, optional name and description, a type id and a
 * browse-only flag.
 */
package com.lorlalin.core.new_arch.data;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.Nullable;

@Entity(tableName = "menu")
public final class Menu {

    @PrimaryKey
    @ColumnInfo(name = "id")
    private final int id;

    @Nullable
    @ColumnInfo(name = "name")
    private final String name;

    @Nullable
    @ColumnInfo(name = "description")
    private final String description;

    /**
     * The column names TypeId and mBrowseOnly differ from the field names, and queries must use
     * the column names.
     */
    @ColumnInfo(name = "TypeId")
    private final int typeId;

    @ColumnInfo(name = "mBrowseOnly")
    private final boolean browseOnly;

    public Menu(int id, @Nullable String name, @Nullable String description, int typeId, boolean browseOnly) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.typeId = typeId;
        this.browseOnly = browseOnly;
    }

    public int getId() {
        return id;
    }

    @Nullable
    public String getName() {
        return name;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    public int getTypeId() {
        return typeId;
    }

    public boolean isBrowseOnly() {
        return browseOnly;
    }
}
