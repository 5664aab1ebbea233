/*
 * Room entity in the "menuItemGroupDigitalAssets" table that links a digital asset, with its
 * sequence and image link, to a menu item group. Unlike the per-item asset entity, its key is a
 * single column.
 */
package com.lorlalin.core.new_arch.data.source.local.db;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

@Entity(tableName = MenuItemGroupDigitalAssetsDb.MENU_ITEM_GROUP_DIGITAL_ASSETS)
public final class MenuItemGroupDigitalAssetsDb {

    public static final String MENU_ITEM_GROUP_DIGITAL_ASSETS = "menuItemGroupDigitalAssets";

    private static final String ID = "id";

    private static final String SEQUENCE = "sequence";

    private static final String IMAGE_LINK = "imageLink";

    private static final String MENU_ITEM_GROUP_ID = "menuItemGroupId";

    /**
     * The key is the asset id alone and is not generated, so callers must supply unique ids, and
     * one asset id can belong to at most one group in this table.
     */
    @PrimaryKey
    @ColumnInfo(name = ID)
    private final int mId;

    @ColumnInfo(name = SEQUENCE)
    private final int mSequence;

    @ColumnInfo(name = IMAGE_LINK)
    private final String mImageLink;

    /**
     * Not final, so setMenuItemGroupId can reassign the row to another group.
     */
    @ColumnInfo(name = MENU_ITEM_GROUP_ID)
    private int mMenuItemGroupId;

    public MenuItemGroupDigitalAssetsDb(int id,
                                        int menuItemGroupId,
                                        int sequence,
                              String imageLink) {
        this.mId = id;
        this.mMenuItemGroupId = menuItemGroupId;
        this.mSequence = sequence;
        this.mImageLink = imageLink;
    }

    public int getId() { return mId; }

    public int getMenuItemGroupId() {
        return mMenuItemGroupId;
    }

    public void setMenuItemGroupId(int menuItemGroupId) {
        this.mMenuItemGroupId = menuItemGroupId;
    }

    public int getSequence() {
        return mSequence;
    }

    public String getImageLink() {
        return mImageLink;
    }
}
