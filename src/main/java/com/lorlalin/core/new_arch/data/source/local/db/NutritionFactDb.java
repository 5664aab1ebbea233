/*
 * Room entity for nutrition facts, keyed by the pair (id, menuItemId), so the same fact id may
 * occur once under each menu item. The menu item id is the only mutable field, exposed through the
 * MenuItemReplaceable contract. copy() builds a separate instance, so the copy can be re-pointed
 * to another item without changing the original.
 */
package com.lorlalin.core.new_arch.data.source.local.db;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;

@Entity(tableName = "nutritionFact", primaryKeys = { "id", "menuItemId" })
public final class NutritionFactDb implements MenuItemReplaceable<NutritionFactDb> {

    @ColumnInfo(name = "id")
    private final int mId;

    @ColumnInfo(name = "menuItemId")
    private int mMenuItemId;

    @ColumnInfo(name = "decimalAmount")
    private final double mDecimalAmount;

    @ColumnInfo(name = "label")
    private final String mLabel;

    public NutritionFactDb(final int id, final int menuItemId,
                           final double decimalAmount,
                           final String label) {
        this.mId = id;
        mMenuItemId = menuItemId;
        this.mDecimalAmount = decimalAmount;
        this.mLabel = label;
    }

    public int getId() {
        return mId;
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
    public NutritionFactDb copy() {
        return new NutritionFactDb(mId, mMenuItemId, mDecimalAmount, mLabel);
    }

    public double getDecimalAmount() { return mDecimalAmount; }

    public String getLabel() {
        return mLabel;
    }

}
