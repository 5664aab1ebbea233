/*
 * Immutable Room row holding a start time and an end time for an id on a given day value, exposed
 * only through getters.
 */
package com.lorlalin.core.new_arch.data;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;

import java.util.Date;

/**
 * The key is id plus day, so one id can hold one row per day value.
 */
@Entity(
        tableName = "availabilitySchedule",
        primaryKeys = {"id", "day"}
)
public final class AvailabilitySchedule {

    @ColumnInfo(name = "id")
    private final int id;

    @ColumnInfo(name = "startTime")
    private final Date startTime;

    @ColumnInfo(name = "endTime")
    private final Date endTime;

    // The field and getter say daysOfWeek, but the column is named day and is part of the key.
    @ColumnInfo(name = "day")
    private final String daysOfWeek;


    public AvailabilitySchedule(int id, Date startTime, Date endTime, String daysOfWeek) {
        this.id = id;
        this.startTime = startTime;
        this.endTime = endTime;
        this.daysOfWeek = daysOfWeek;
    }

    public int getId() {
        return id;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public String getDaysOfWeek() {
        return daysOfWeek;
    }
}
