/*
 * Room entity for one menu item row in the "menuItem" table, holding display fields, ordering,
 * order limits and the id of the group it belongs to. Most fields are final and set through the
 * constructor. The generated row id and the group id have setters, so both can be assigned after
 * construction. The column name constants are shared with the table's index and, through a
 * matching string, with the relation that loads items for each group.
 */
package com.lorlalin.core.new_arch.data.source.local.db;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.Nullable;

/**
 * The unique index over externalId and menuItemGroupId lets the same external id appear in several
 * groups but allows only one row per pair; inserting a second row with the same pair violates the
 * constraint.
 */
@Entity(tableName = MenuItemDb.MENU_ITEM,
        indices = {@Index(value = {MenuItemDb.EXTERNAL_ID, MenuItemDb.MENU_ITEM_GROUP_ID},
                unique = true)})
public final class MenuItemDb {

    // Public so that other code and annotations can name the table without repeating the string.
    public static final String MENU_ITEM = "menuItem";

    private static final String ID = "id";

    private static final String NAME = "name";

    private static final String DESCRIPTION = "description";

    private static final String IS_CUSTOMIZABLE = "isCustomizable";

    private static final String SEQUENCE = "sequence";

    // Public because the index annotation refers to these column names.
    public static final String EXTERNAL_ID = "externalId";

    // Must stay equal to the entityColumn of the item relation in MenuItemGroupAndAllItemsDb,
    // which joins items to groups on this column.
    public static final String MENU_ITEM_GROUP_ID = "menuItemGroupId";

    private static final String YOUTUBE_VIDEO_ID = "youTubeVideoId";

    private static final String MAX_ORDER_ITEM_QUANTITY = "maxOrderItemQuantity";

    private static final String PREP_TIME_IN_MINUTES = "prepTimeInMinutes";

    private static final String IS_DAILY_SPECIAL = "isDailySpecial";

    private static final String EXPIRY_DATETIME = "expiryDatetime";

    @ColumnInfo(name = EXTERNAL_ID)
    private final int mExternalId;

    @ColumnInfo(name = SEQUENCE)
    private final int mSequence;

    @ColumnInfo(name = NAME)
    private final String mName;

    @Nullable
    @ColumnInfo(name = DESCRIPTION)
    private final String mDescription;

    @ColumnInfo(name = IS_CUSTOMIZABLE)
    private final boolean mIsCustomizable;

    @ColumnInfo(name = YOUTUBE_VIDEO_ID)
    private final String mYouTubeVideoId;

    @ColumnInfo(name = MAX_ORDER_ITEM_QUANTITY)
    private final int mMaxOrderItemQuantity;

    // Boxed Integer so that the column can hold null; the int columns around it cannot.
    @ColumnInfo(name = PREP_TIME_IN_MINUTES)
    private final Integer mPrepTimeInMinutes;

    @ColumnInfo(name = IS_DAILY_SPECIAL)
    private final boolean mIsDailySpecial;

    @Nullable
    @ColumnInfo(name = EXPIRY_DATETIME)
    private final String mExpiryDatetime;

    // Not final: it has a setter, so the link to the group can be set once the parent group's row
    // id is known.
    @ColumnInfo(name = MENU_ITEM_GROUP_ID)
    private int mMenuItemGroupId;

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = ID)
    private int id;

    // The row id is not a constructor parameter; it stays 0 until setId assigns it.
    public MenuItemDb(int externalId,
                      int menuItemGroupId,
                      int sequence,
                      String name,
                      @Nullable String description,
                      boolean isCustomizable,
                      String youTubeVideoId,
                      int maxOrderItemQuantity,
                      @Nullable Integer prepTimeInMinutes,
                      boolean isDailySpecial,
                      @Nullable String expiryDatetime
                      ) {
        this.mExternalId = externalId;
        this.mMenuItemGroupId = menuItemGroupId;
        this.mSequence = sequence;
        this.mName = name;
        this.mDescription = description;
        this.mIsCustomizable = isCustomizable;
        this.mYouTubeVideoId = youTubeVideoId;
        this.mMaxOrderItemQuantity = maxOrderItemQuantity;
        this.mPrepTimeInMinutes = prepTimeInMinutes;
        this.mIsDailySpecial = isDailySpecial;
        this.mExpiryDatetime = expiryDatetime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMenuItemGroupId() {
        return mMenuItemGroupId;
    }

    public void setMenuItemGroupId(int menuItemGroupId) {
        this.mMenuItemGroupId = menuItemGroupId;
    }

    public int getSequence() {
        return mSequence;
    }

    public int getExternalId() {
        return mExternalId;
    }

    public String getName() {
        return mName;
    }

    @Nullable
    public String getDescription() {
        return mDescription;
    }

    public boolean isCustomizable() {
        return mIsCustomizable;
    }

    public String getYouTubeVideoId() {
        return mYouTubeVideoId;
    }

    public int getMaxOrderItemQuantity() {
        return mMaxOrderItemQuantity;
    }

    @Nullable
    public Integer getPrepTimeInMinutes() {
        return mPrepTimeInMinutes;
    }

    public boolean isDailySpecial() {
        return mIsDailySpecial;
    }

    @Nullable
    public String getExpiryDatetime() {
        return mExpiryDatetime;
    }
}
