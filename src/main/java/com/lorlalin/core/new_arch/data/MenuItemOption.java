/*
 * Immutable Room row for one option in an option group: name, optional description, amount,
 * calorie count, and optional size, posId and posPriceLevel.
 */
package com.lorlalin.core.new_arch.data;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.Nullable;

@Entity(tableName = "menuItemOption")
public final class MenuItemOption {

    @PrimaryKey
    @ColumnInfo(name = "id")
    private final int id;

    @ColumnInfo(name = "name")
    private final String name;

    @Nullable
    @ColumnInfo(name = "description")
    private final String description;

    /**
     * A float, which SQLite stores as a REAL column.
     */
    @ColumnInfo(name = "amount")
    private final float amount;

    @ColumnInfo(name = "calCount")
    private final int calCount;

    /**
     * Size, posId and posPriceLevel may be null. Amount and calCount are primitives and therefore
     * NOT NULL columns.
     */
    @Nullable
    @ColumnInfo(name = "size")
    private final String size;

    @Nullable
    @ColumnInfo(name = "posId")
    private final String posId;

    @Nullable
    @ColumnInfo(name = "posPriceLevel")
    private final String posPriceLevel;

    /**
     * The column name starts with a capital M, unlike the field. Queries use the column name,
     * which SQLite matches without regard to case.
     */
    @ColumnInfo(name = "MenuItemOptionGroupId")
    private final int menuItemOptionGroupId;

    /**
     * Room reads rows through this constructor, matching parameters to fields by name.
     */
    public MenuItemOption(int id, String name, @Nullable String description, float amount, int calCount, @Nullable String size, @Nullable String posId, @Nullable String posPriceLevel, int menuItemOptionGroupId) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.amount = amount;
        this.calCount = calCount;
        this.size = size;
        this.posId = posId;
        this.posPriceLevel = posPriceLevel;
        this.menuItemOptionGroupId = menuItemOptionGroupId;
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

    public float getAmount() {
        return amount;
    }

    public int getCalCount() {
        return calCount;
    }

    @Nullable
    public String getSize() {
        return size;
    }

    @Nullable
    public String getPosId() {
        return posId;
    }

    @Nullable
    public String getPosPriceLevel() {
        return posPriceLevel;
    }

    public int getMenuItemOptionGroupId() {
        return menuItemOptionGroupId;
    }
}
