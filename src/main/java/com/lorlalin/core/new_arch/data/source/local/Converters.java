package com.lorlalin.core.new_arch.data.source.local;

import android.arch.persistence.room.TypeConverter;

import java.util.Date;

/**
 * Room type converters: Date columns are stored as their epoch milliseconds, null as NULL.
 */
public class Converters {

    @TypeConverter
    public static Date fromTimestamp(Long value) {
        return value == null ? null : new Date(value);
    }

    @TypeConverter
    public static Long dateToTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }
}
