/*
 * Room entity for one option price, keyed by id alone, carrying an amount, an optional calorie
 * count and size, and the menu item it belongs to. All fields are final, so instances are fixed
 * once constructed.
 */
package com.lorlalin.core.new_arch.data.source.local.db;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.Nullable;

@Entity(tableName = "optionPrice")
public final class OptionPriceDb {

    @PrimaryKey
    @ColumnInfo(name = "id")
    private final int mId;

    @ColumnInfo(name = "amount")
    private final double mAmount;

    /**
     * A boxed Integer lets the calorie column hold null, unlike the primitive amount, which always
     * stores a number.
     */
    @ColumnInfo(name = "calCount")
    private final Integer mCalCount;

    @Nullable
    @ColumnInfo(name = "size")
    private final String mSize;

    /**
     * An ordinary column outside the key, so several prices can point at one menu item.
     */
    @ColumnInfo(name = "menuItemId")
    private final int mMenuItemId;

    public OptionPriceDb(final int id, final double amount, final Integer calCount,
                         @Nullable final String size, final int menuItemId) {
        this.mId = id;
        this.mAmount = amount;
        this.mCalCount = calCount;
        this.mSize = size;
        this.mMenuItemId = menuItemId;
    }

    public int getId() {
        return mId;
    }

    public double getAmount() {
        return mAmount;
    }

    public Integer getCalCount() {
        return mCalCount;
    }

    @Nullable
    public String getSize() {
        return mSize;
    }

    public int getMenuItemId() {
        return mMenuItemId;
    }

}
