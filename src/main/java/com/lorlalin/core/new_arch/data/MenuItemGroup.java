/*
 * Immutable Room row for a group of menu items within a menu, with an optional description, three
 * pairing group ids, a hide flag and a sequence.
 */
package com.lorlalin.core.new_arch.data;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.Nullable;

@Entity(tableName = "menuItemGroup")
public final class MenuItemGroup {

    @PrimaryKey
    @ColumnInfo(name = "id")
    private final int id;

    /**
     * Refers to a menu id, but the entity declares no foreign key, so Room does not check that the
     * menu exists or cascade deletes.
     */
    @ColumnInfo(name = "menuId")
    private final int menuId;

    @ColumnInfo(name = "name")
    private final String name;

    @Nullable
    @ColumnInfo(name = "description")
    private final String description;

    /**
     * The three pairing ids are primitive ints, so they are NOT NULL columns, and a group without
     * a pairing still stores some number.
     */
    @ColumnInfo(name = "drinkPairingsGroupId")
    private final int drinkPairingsGroupId;

    @ColumnInfo(name = "foodPairingsGroupId")
    private final int foodPairingsGroupId;

    @ColumnInfo(name = "sidePairingsGroupId")
    private final int sidePairingsGroupId;

    @ColumnInfo(name = "dontDisplayFlag")
    private final boolean dontDisplayFlag;

    @ColumnInfo(name = "sequence")
    private final int sequence;

    /**
     * Room builds rows through this constructor, matching parameters to fields by name.
     */
    public MenuItemGroup(int id, int menuId, String name, @Nullable String description, int drinkPairingsGroupId, int foodPairingsGroupId, int sidePairingsGroupId, boolean dontDisplayFlag, int sequence) {
        this.id = id;
        this.menuId = menuId;
        this.name = name;
        this.description = description;
        this.drinkPairingsGroupId = drinkPairingsGroupId;
        this.foodPairingsGroupId = foodPairingsGroupId;
        this.sidePairingsGroupId = sidePairingsGroupId;
        this.dontDisplayFlag = dontDisplayFlag;
        this.sequence = sequence;
    }

    public int getMenuId() {
        return menuId;
    }

    public int getSequence() {
        return sequence;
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

    public int getDrinkPairingsGroupId() {
        return drinkPairingsGroupId;
    }

    public int getFoodPairingsGroupId() {
        return foodPairingsGroupId;
    }

    public int getSidePairingsGroupId() {
        return sidePairingsGroupId;
    }

    public boolean isDontDisplayFlag() {
        return dontDisplayFlag;
    }
}
