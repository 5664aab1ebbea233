/*
 * Room entity in the "menuItemDigitalAsset" table that links a digital asset, with its sequence
 * and image link, to a menu item. It implements MenuItemReplaceable by exposing a mutable menu
 * item id and producing independent copies.
 */
package com.lorlalin.core.new_arch.data.source.local.db;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;

/**
 * The primary key is the pair of asset id and menu item id, so one asset id may appear once per
 * menu item; a second row with the same pair conflicts.
 */
@Entity(tableName = MenuItemDigitalAssetDb.MENU_ITEM_DIGITAL_ASSET,
        primaryKeys = {MenuItemDigitalAssetDb.ID, MenuItemDigitalAssetDb.MENU_ITEM_ID})
public final class MenuItemDigitalAssetDb implements MenuItemReplaceable<MenuItemDigitalAssetDb>{

    public static final String MENU_ITEM_DIGITAL_ASSET = "menuItemDigitalAsset";

    public static final String ID = "id";

    private static final String SEQUENCE = "sequence";

    private static final String IMAGE_LINK = "imageLink";

    public static final String MENU_ITEM_ID = "menuItemId";

    @ColumnInfo(name = ID)
    private final int mId;

    @ColumnInfo(name = SEQUENCE)
    private final int mSequence;

    @ColumnInfo(name = IMAGE_LINK)
    private final String mImageLink;

    // Not final, so setMenuItemId can move the row to another menu item.
    @ColumnInfo(name = MENU_ITEM_ID)
    private int mMenuItemId;

    public MenuItemDigitalAssetDb(int id,
                                  int menuItemId,
                                  int sequence,
                                  String imageLink) {
        this.mId = id;
        this.mMenuItemId = menuItemId;
        this.mSequence = sequence;
        this.mImageLink = imageLink;
    }

    public int getId() { return mId; }

    @Override
    public int getMenuItemId() {
        return mMenuItemId;
    }

    @Override
    public void setMenuItemId(int menuItemId) {
        this.mMenuItemId = menuItemId;
    }

    @Override
    public MenuItemDigitalAssetDb copy() {
        return new MenuItemDigitalAssetDb(mId,mMenuItemId,mSequence,mImageLink);
    }

    public int getSequence() {
        return mSequence;
    }

    public String getImageLink() {
        return mImageLink;
    }
}
