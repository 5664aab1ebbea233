/*
 * Room entity for offers, one row per display position. Every field is final and there are no
 * setters, so rows are built through the constructor and read through getters. Position is the
 * primary key, so two rows cannot share a slot, while the same offer id can appear at several
 * positions. Progress step, current value and threshold are stored as strings, and only the
 * percentage is numeric. Most columns may be null. Name, id, position, percent and the promotion
 * flag are the exceptions.
 */
package com.lorlalin.core.new_arch.data.source.local.db;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.Nullable;

import java.util.Date;

@Entity(tableName = "offer")
public final class Offer {

    /**
     * Primary key. Storing another offer at an existing position targets the same row.
     */
    @PrimaryKey
    @ColumnInfo(name = "position")
    private final int mPosition;

    /**
     * Plain column, not unique, so duplicate ids across positions are allowed.
     */
    @ColumnInfo(name = "id")
    private final int mId;

    @Nullable
    @ColumnInfo(name = "link")
    private final String mLink;

    @ColumnInfo(name = "name")
    private final String mName;

    @Nullable
    @ColumnInfo(name = "description")
    private final String mDescription;

    @Nullable
    @ColumnInfo(name = "type")
    private final String mType;

    @Nullable
    @ColumnInfo(name = "thresholdType")
    private final String mThresholdType;

    /**
     * Progress figures are kept as text, so any arithmetic on them requires callers to parse them
     * first.
     */
    @Nullable
    @ColumnInfo(name = "progressStep")
    private final String mProgressStep;

    @Nullable
    @ColumnInfo(name = "progressCurrentValue")
    private final String mProgressCurrentValue;

    @Nullable
    @ColumnInfo(name = "progressCurrentThreshold")
    private final String mProgressCurrentThreshold;

    /**
     * Room cannot store Date directly, so a TypeConverter must be registered for this column and
     * for expirationDate.
     */
    @Nullable
    @ColumnInfo(name = "earnedDate")
    private final Date mEarnedDate;

    @Nullable
    @ColumnInfo(name = "expirationDate")
    private final Date mExpirationDate;

    @Nullable
    @ColumnInfo(name = "timeZone")
    private final String mTimeZone;

    /**
     * The column name differs from the field name, so queries must refer to
     * "progressValuePercent".
     */
    @ColumnInfo(name = "progressValuePercent")
    private final int mProgressCurrentValuePercent;

    /**
     * Primitive boolean, so the column is never null and defaults to false only if the constructor
     * passes false.
     */
    @ColumnInfo(name = "isPromotion")
    private final boolean mIsPromotion;

    /**
     * The whole trigger list is held in one nullable text column.
     */
    @Nullable
    @ColumnInfo(name = "triggerList")
    private final String mTriggerList;

    /**
     * Room uses this constructor to build rows because every field is final and has no setter.
     * Argument order matters, because several adjacent parameters share the same type.
     */
    public Offer(final int position, final int id,
                 @Nullable final String link,
                 final String name,
                 @Nullable final String description,
                 @Nullable final String type,
                 @Nullable final String thresholdType,
                 @Nullable final String progressStep,
                 @Nullable final String progressCurrentValue,
                 @Nullable final String progressCurrentThreshold,
                 @Nullable final Date earnedDate,
                 @Nullable final Date expirationDate,
                 @Nullable final String timeZone,
                 final int progressCurrentValuePercent,
                 final boolean isPromotion,
                 @Nullable final String triggerList) {
        this.mPosition = position;
        this.mId = id;
        this.mLink = link;
        this.mName = name;
        this.mDescription = description;
        this.mType = type;
        this.mThresholdType = thresholdType;
        this.mProgressStep = progressStep;
        this.mProgressCurrentValue = progressCurrentValue;
        this.mProgressCurrentThreshold = progressCurrentThreshold;
        this.mEarnedDate = earnedDate;
        this.mExpirationDate = expirationDate;
        this.mTimeZone = timeZone;
        this.mProgressCurrentValuePercent = progressCurrentValuePercent;
        this.mIsPromotion = isPromotion;
        this.mTriggerList = triggerList;
    }

    @Nullable
    public String getType() {
        return mType;
    }

    @Nullable
    public String getTriggerList() {
        return mTriggerList;
    }

    public int getId() {
        return mId;
    }

    @Nullable
    public String getLink() {
        return mLink;
    }

    public String getName() {
        return mName;
    }

    @Nullable
    public String getDescription() {
        return mDescription;
    }

    @Nullable
    public String getThresholdType() {
        return mThresholdType;
    }

    @Nullable
    public String getProgressStep() {
        return mProgressStep;
    }

    /**
     * Returns the raw stored text, which may be null.
     */
    @Nullable
    public String  getProgressCurrentValue() {
        return mProgressCurrentValue;
    }

    @Nullable
    public String  getProgressCurrentThreshold() {
        return mProgressCurrentThreshold;
    }

    @Nullable
    public Date getEarnedDate() {
        return mEarnedDate;
    }

    @Nullable
    public Date getExpirationDate() {
        return mExpirationDate;
    }

    @Nullable
    public String getTimeZone() {
        return mTimeZone;
    }

    public int getProgressCurrentValuePercent() {
        return mProgressCurrentValuePercent;
    }

    public boolean isPromotion() {
        return mIsPromotion;
    }

    public int getPosition() {
        return mPosition;
    }
}
