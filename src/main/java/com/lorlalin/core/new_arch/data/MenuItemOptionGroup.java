package com.lorlalin.core.new_arch.data;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.Nullable;

/**
 * Room entity for one option group. All fields are final and set only in the constructor, so a row
 * cannot change after it is read; an edit means building a new instance.
 */
@Entity(tableName = "menuItemOptionGroup")
public final class MenuItemOptionGroup {

    /**
     * The id is supplied by the caller rather than generated, so every group id must already be
     * unique.
     */
    @PrimaryKey()
    @ColumnInfo(name = "id")
    private final int optionGroupId;

    @ColumnInfo(name = "name")
    private final String optionGroupName;

    @Nullable
    @ColumnInfo(name = "description")
    private final String optionGroupDescription;

    /**
     * Bounds on how many options may be chosen in this group; nothing here checks that min <= max
     * or that either is non-negative.
     */
    @ColumnInfo(name = "maxQuantity")
    private final int optionGroupMaxQuantity;

    @ColumnInfo(name = "minQuantity")
    private final int optionGroupMinQuantity;

    @ColumnInfo(name = "singleSelectionFlag")
    private final boolean singleSelectionFlag;

    public MenuItemOptionGroup(int id, String name, @Nullable String description, int maxQuantity, int minQuantity, boolean singleSelectionFlag) {
        this.optionGroupId = id;
        this.optionGroupName = name;
        this.optionGroupDescription = description;
        this.optionGroupMaxQuantity = maxQuantity;
        this.optionGroupMinQuantity = minQuantity;
        this.singleSelectionFlag = singleSelectionFlag;
    }

    public int getId() {
        return optionGroupId;
    }

    public String getName() {
        return optionGroupName;
    }

    @Nullable
    public String getDescription() {
        return optionGroupDescription;
    }

    public int getMaxQuantity() {
        return optionGroupMaxQuantity;
    }

    public int getMinQuantity() {
        return optionGroupMinQuantity;
    }

    public boolean isSingleSelectionFlag() {
        return singleSelectionFlag;
    }

}
