/*
 * Immutable Room row that links an image link, with its own asset id, to a menu at a given
 * sequence position.
 */
package com.lorlalin.core.new_arch.data.source.local.db;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;

/**
 * The key is menu plus sequence, not Id, so each position in a menu holds one asset and the Id
 * column need not be unique.
 */
@Entity(tableName = "menuDigitalAsset",
        primaryKeys = {"menuId", "sequence"})
public final class MenuDigitalAssetDb {
    private static final String COLUMN_MENU_ID = "menuId";
    // This column name starts with a capital I, unlike the other columns.
    private static final String COLUMN_ID = "Id";
    private static final String COLUMN_SEQUENCE = "sequence";
    private static final String COLUMN_URL = "imageLink";

    @ColumnInfo(name = COLUMN_ID)
    private final int mId;

    @ColumnInfo(name = COLUMN_MENU_ID)
    private final int mMenuId;

    @ColumnInfo(name = COLUMN_SEQUENCE)
    private final int mSequence;

    // Stored under the column name imageLink.
    @ColumnInfo(name = COLUMN_URL)
    private final String mImageLink;

    public MenuDigitalAssetDb(int id, int menuId, int sequence,
                              String imageLink) {
        mId = id;
        mMenuId = menuId;
        mSequence = sequence;
        mImageLink = imageLink;
    }

    public int getId() {
        return mId;
    }

    public int getMenuId() {
        return mMenuId;
    }

    public int getSequence() {
        return mSequence;
    }

    public String getImageLink() {
        return mImageLink;
    }
}
