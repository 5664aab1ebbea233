/*
 * Immutable Room row giving the start and end times at which one menu of one restaurant is
 * available on a given day. A row is identified by restaurant, menu and day together; externalId
 * is stored alongside it but plays no part in identity.
 */
package com.lorlalin.core.new_arch.data.source.local.db;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.support.annotation.NonNull;

/**
 * Allows one row per restaurant, menu and day string, so a second time range for the same day of
 * the same menu maps to the same key. The day is compared as text, so different spellings of a day
 * make separate rows.
 */
@Entity(tableName = "availabilitySchedule",
        primaryKeys = {"parentRestaurantId", "parentMenuId", "day"})
public final class AvailabilityScheduleDb {
    private static final String COLUMN_EXTERNAL_ID = "externalId";
    private static final String COLUMN_PARENT_RESTAURANT = "parentRestaurantId";
    private static final String COLUMN_PARENT_MENU = "parentMenuId";
    private static final String COLUMN_START_TIME = "startTime";
    private static final String COLUMN_END_TIME = "endTime";
    private static final String COLUMN_DAY = "day";

    @NonNull
    @ColumnInfo(name = COLUMN_EXTERNAL_ID)
    private final int mExternalId;

    @NonNull
    @ColumnInfo(name = COLUMN_PARENT_RESTAURANT)
    private final int mRestaurantId;

    @NonNull
    @ColumnInfo(name = COLUMN_PARENT_MENU)
    private final int mParentMenuId;

    // Start and end are kept as raw text; this class checks neither their format nor that start
    // comes before end.
    @ColumnInfo(name = COLUMN_START_TIME)
    private final String mStartTime;

    @ColumnInfo(name = COLUMN_END_TIME)
    private final String mEndTime;

    @NonNull
    @ColumnInfo(name = COLUMN_DAY)
    private final String mDayOfWeek;

    // Arguments run externalId, restaurant, menu, start, end, day, which differs from the key
    // order.
    public AvailabilityScheduleDb(@NonNull int externalId, int restaurantId,
                                  int parentMenuId, String startTime,
                                  String endTime, @NonNull String dayOfWeek) {
        mExternalId = externalId;
        mRestaurantId = restaurantId;
        mParentMenuId = parentMenuId;
        mStartTime = startTime;
        mEndTime = endTime;
        mDayOfWeek = dayOfWeek;
    }

    @NonNull
    public int getExternalId() {
        return mExternalId;
    }

    public int getRestaurantId() {
        return mRestaurantId;
    }

    public int getParentMenuId() {
        return mParentMenuId;
    }

    public String getStartTime() {
        return mStartTime;
    }

    public String getEndTime() {
        return mEndTime;
    }

    @NonNull
    public String getDayOfWeek() {
        return mDayOfWeek;
    }
}
