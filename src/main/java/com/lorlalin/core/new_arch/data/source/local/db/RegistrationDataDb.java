/*
 * Room entity recording, per restaurant and menu pair, when data was stored and whether the cache
 * is complete. The timestamp, full-cached flag and restaurant id can be changed after
 * construction; the menu id cannot.
 */
package com.lorlalin.core.new_arch.data.source.local.db;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;

import java.util.Date;

@Entity(tableName = "registrationData", primaryKeys = { "restaurantId", "menuId" })
public final class RegistrationDataDb {


    // Mutable even though it is half of the primary key, so setRestaurantId moves this object onto
    // a different row key.
    @ColumnInfo(name = "restaurantId")
    private int mRestaurantId;

    @ColumnInfo(name = "menuId")
    private final int mMenuId;

    // Stored as a Date, which requires a registered Room TypeConverter.
    @ColumnInfo(name = "timeStamp")
    private Date mTimeStamp;

    // Set through setFullCached to record whether the cache for this pair is complete.
    @ColumnInfo(name = "fullCached")
    private boolean mFullCached;

    public RegistrationDataDb(final int restaurantId, final int menuId,
                              final Date timeStamp, final boolean fullCached) {
        this.mRestaurantId = restaurantId;
        this.mMenuId = menuId;
        this.mTimeStamp = timeStamp;
        this.mFullCached = fullCached;
    }

    public int getRestaurantId() {
        return mRestaurantId;
    }

    public void setRestaurantId(int restaurantId) {
        mRestaurantId = restaurantId;
    }

    public int getMenuId() {
        return mMenuId;
    }

    public Date getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(Date timeStamp) {
        mTimeStamp = timeStamp;
    }

    public boolean isFullCached() {
        return mFullCached;
    }

    public void setFullCached(boolean fullCached) {
        mFullCached = fullCached;
    }

}
