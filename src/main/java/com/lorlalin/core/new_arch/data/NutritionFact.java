/*
 * Room entity for one nutrition value of a menu item: a float amount with a text label, linked to
 * its item by menuItemId and keyed by a caller-supplied id. Nothing makes menuItemId unique, so
 * one item can own many facts, and every field is fixed at construction.
 */
package com.lorlalin.core.new_arch.data;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

@Entity(tableName = "nutritionFact")
public final class NutritionFact {

    @PrimaryKey()
    @ColumnInfo(name = "id")
    private final int nutritionFactId;

    @ColumnInfo(name = "menuItemId")
    private final int menuItemId;

    @ColumnInfo(name = "decimalAmount")
    private final float decimalAmount;

    @ColumnInfo(name = "label")
    private final String label;

    public NutritionFact(int id, int menuItemId, float decimalAmount, String label) {
        this.nutritionFactId = id;
        this.menuItemId = menuItemId;
        this.decimalAmount = decimalAmount;
        this.label = label;
    }

    public int getId() {
        return nutritionFactId;
    }

    public int getMenuItemId() {
        return menuItemId;
    }

    public float getDecimalAmount() {
        return decimalAmount;
    }

    public String getLabel() {
        return label;
    }

}
