/*
 * Room entity for the menuItemOptionGroup table. Each instance is one immutable option group with
 * an id, a name, an optional description, quantity bounds and a single-selection flag. All fields
 * are final and set only through the constructor, so Room builds instances by passing every column
 * to it, and any change means creating a new object.
 */
package com.lorlalin.core.new_arch.data;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.Nullable;

@Entity(tableName = "menuItemOptionGroup")
public final class MenuItemOptionGroup {

    @PrimaryKey()
    @ColumnInfo(name = "id")
    private final int id;

    @ColumnInfo(name = "name")
    private final String name;

    @Nullable
    @ColumnInfo(name = "description")
    private final String description;

    @ColumnInfo(name = "maxQuantity")
    private final int maxQuantity;

    @ColumnInfo(name = "minQuantity")
    private final int minQuantity;

    @ColumnInfo(name = "singleSelectionFlag")
    private final boolean singleSelectionFlag;

    public MenuItemOptionGroup(int id, String name, @Nullable String description, int maxQuantity, int minQuantity, boolean singleSelectionFlag) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.maxQuantity = maxQuantity;
        this.minQuantity = minQuantity;
        this.singleSelectionFlag = singleSelectionFlag;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    public int getMaxQuantity() {
        return maxQuantity;
    }

    public int getMinQuantity() {
        return minQuantity;
    }

    public boolean isSingleSelectionFlag() {
        return singleSelectionFlag;
    }

}
