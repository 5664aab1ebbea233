/*
 * Room entity linking menus to restaurants with a sequence and an availability schedule. All four
 * columns form the primary key, so the same menu and restaurant pair can appear several times as
 * long as the sequence or schedule differs. Every field is final, so rows are immutable once
 * built.
 */
package com.lorlalin.core.new_arch.data.source.local.db;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;

@Entity(tableName = "restaurantMenu", primaryKeys =
        { "menuId", "restaurantId", "sequence", "availabilityScheduleId" })
public final class RestaurantMenuDb {

    @ColumnInfo(name = "menuId")
    private final int mMenuId;

    @ColumnInfo(name = "restaurantId")
    private final int mRestaurantId;

    // Part of the key, so two entries for one menu and restaurant under the same schedule need
    // distinct sequence values.
    @ColumnInfo(name = "sequence")
    private final int mSequence;

    @ColumnInfo(name = "availabilityScheduleId")
    private final int mAvailabilityScheduleId;

    public RestaurantMenuDb(final int menuId, final int restaurantId,
                            final int sequence, final int availabilityScheduleId) {
        this.mMenuId = menuId;
        this.mRestaurantId = restaurantId;
        this.mSequence = sequence;
        this.mAvailabilityScheduleId = availabilityScheduleId;
    }

    public int getAvailabilityScheduleId() {
        return mAvailabilityScheduleId;
    }

    public int getMenuId() {
        return mMenuId;
    }

    public int getRestaurantId() {
        return mRestaurantId;
    }

    public int getSequence() {
        return mSequence;
    }

}
