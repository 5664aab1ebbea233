/*
 * Immutable Room row linking an image link to a menu item group at a sequence position.
 */
package com.lorlalin.core.new_arch.data;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;

/**
 * Keyed on menuItemGroupId and sequence, so a group holds one image per sequence value. A second
 * image at the same sequence collides with the key.
 */
@Entity(
        tableName = "menuItemGroupDigitalAssets",
        primaryKeys = {"menuItemGroupId", "sequence"}
)
public final class MenuItemGroupDigitalAssets {

    @ColumnInfo(name = "menuItemGroupId")
    private final int menuItemGroupId;

    @ColumnInfo(name = "sequence")
    private final int sequence;

    @ColumnInfo(name = "imageLink")
    private final String imageLink;

    public MenuItemGroupDigitalAssets(int menuItemGroupId, int sequence, String imageLink) {
        this.menuItemGroupId = menuItemGroupId;
        this.sequence = sequence;
        this.imageLink = imageLink;
    }

    public int getMenuItemGroupId() {
        return menuItemGroupId;
    }

    public int getSequence() {
        return sequence;
    }

    public String getImageLink() {
        return imageLink;
    }
}
