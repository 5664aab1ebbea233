/*
 * Room entity that assigns a menu to a restaurant at a sequence position, along with an
 * availability schedule id; rows are immutable once built.
 */
package com.lorlalin.core.new_arch.data;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;

/**
 * The key spans menu, restaurant and sequence, so one menu can appear for the same restaurant at
 * several positions.
 */
@Entity(tableName = "restaurantMenu",
        primaryKeys = { "menuId", "restaurantId", "sequence" })
public final class RestaurantMenu {

    @ColumnInfo(name = "restaurantId")
    private final int restaurantId;

    @ColumnInfo(name = "menuId")
    private final int menuId;

    @ColumnInfo(name = "sequence")
    private final int sequence;

    @ColumnInfo(name = "availabilityScheduleId")
    private final int availabilityScheduleId;

    // Takes menuId before restaurantId, the reverse of the field order, so callers must pass the
    // arguments in this order.
    public RestaurantMenu(int menuId, int restaurantId, int sequence, int availabilityScheduleId) {
        this.menuId = menuId;
        this.restaurantId = restaurantId;
        this.sequence = sequence;
        this.availabilityScheduleId = availabilityScheduleId;
    }

    public int getAvailabilityScheduleId() {
        return availabilityScheduleId;
    }

    public int getMenuId() {
        return menuId;
    }

    public int getRestaurantId() {
        return restaurantId;
    }

    public int getSequence() {
        return sequence;
    }

}
