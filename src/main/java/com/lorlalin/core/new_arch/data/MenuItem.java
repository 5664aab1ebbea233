/*
 * Immutable Room row for one menu item: name, optional description, customizable and daily-special
 * flags, a video id, a maximum order quantity, a preparation time in minutes and an optional
 * expiry time.
 */
package com.lorlalin.core.new_arch.data;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.Nullable;

import java.util.Date;

@Entity(tableName = "menuItem")
public final class MenuItem {

    @PrimaryKey
    @ColumnInfo(name = "id")
    private final int id;

    @ColumnInfo(name = "name")
    private final String name;

    @Nullable
    @ColumnInfo(name = "description")
    private final String description;

    @ColumnInfo(name = "isCustomizable")
    private final boolean customizable;

    @ColumnInfo(name = "youTubeVideoId")
    private final String youTubeVideoId;

    /**
     * Primitive int and boolean fields become NOT NULL columns in Room, so missing source values
     * must be turned into numbers before construction.
     */
    @ColumnInfo(name = "maxOrderItemQuantity")
    private final int maxOrderItemQuantity;

    @ColumnInfo(name = "prepTimeInMinutes")
    private final int prepTimeInMinutes;

    /**
     * SQLite has no boolean type, so Room stores this as 0 or 1.
     */
    @ColumnInfo(name = "isDailySpecial")
    private final boolean dailySpecial;

    /**
     * May be null. Room can persist a Date only through a registered type converter, which this
     * entity relies on.
     */
    @Nullable
    @ColumnInfo(name = "expiryDatetime")
    private final Date expiryDatetime;

    /**
     * Room reads rows through this constructor by matching each parameter name to a field, so a
     * parameter and its field must be renamed together.
     */
    public MenuItem(int id, String name, @Nullable String description, boolean customizable, String youTubeVideoId, int maxOrderItemQuantity, int prepTimeInMinutes, boolean dailySpecial, @Nullable Date expiryDatetime) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.customizable = customizable;
        this.youTubeVideoId = youTubeVideoId;
        this.maxOrderItemQuantity = maxOrderItemQuantity;
        this.prepTimeInMinutes = prepTimeInMinutes;
        this.dailySpecial = dailySpecial;
        this.expiryDatetime = expiryDatetime;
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

    public boolean isCustomizable() {
        return customizable;
    }

    public String getYouTubeVideoId() {
        return youTubeVideoId;
    }

    public int getMaxOrderItemQuantity() {
        return maxOrderItemQuantity;
    }

    public int getPrepTimeInMinutes() {
        return prepTimeInMinutes;
    }

    public boolean isDailySpecial() {
        return dailySpecial;
    }

    @Nullable
    public Date getExpiryDatetime() {
        return expiryDatetime;
    }
}
