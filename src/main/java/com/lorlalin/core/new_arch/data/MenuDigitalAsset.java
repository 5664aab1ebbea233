/*
 * Immutable Room row linking an image link to a menuItemId at a sequence position.
 */
package com.lorlalin.core.new_arch.data;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;

/**
 * Keyed on menuItemId and sequence, so each sequence slot holds one image per id. The
 * menuItemDigitalAsset table has the same shape.
 */
@Entity(
        tableName = "menuDigitalAsset",
        primaryKeys = {"menuItemId", "sequence"}
)
public final class MenuDigitalAsset {

    @ColumnInfo(name = "menuItemId")
    private final int menuItemId;

    @ColumnInfo(name = "sequence")
    private final int sequence;

    @ColumnInfo(name = "imageLink")
    private final String imageLink;

    public MenuDigitalAsset(int menuItemId, int sequence, String imageLink) {
        this.menuItemId = menuItemId;
        this.sequence = sequence;
        this.imageLink = imageLink;
    }

    public int getMenuItemId() {
        return menuItemId;
    }

    public int getSequence() {
        return sequence;
    }

    public String getImageLink() {
        return imageLink;
    }
}
