/*
 * Room entity that links a parent menu item option to a child option group at a position; the
 * three ints make up the whole row and are fixed by the constructor.
 */
package com.lorlalin.core.new_arch.data;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;

/**
 * Sequence is part of the key, so the same parent and child can be linked at different positions,
 * e.g. (5, 12, 0) and (5, 12, 1), while inserting (5, 12, 0) twice conflicts.
 */
@Entity(tableName = "menuItemOptionMembership",
        primaryKeys = { "parentMenuItemOptionId", "childOptionGroupId", "sequence" })
public final class MenuItemOptionMembership {

    @ColumnInfo(name = "parentMenuItemOptionId")
    private final int parentMenuItemOptionId;

    @ColumnInfo(name = "childOptionGroupId")
    private final int childOptionGroupId;

    @ColumnInfo(name = "sequence")
    private final int sequence;

    public MenuItemOptionMembership(int parentMenuItemOptionId, int childOptionGroupId, int sequence) {
        this.parentMenuItemOptionId = parentMenuItemOptionId;
        this.childOptionGroupId = childOptionGroupId;
        this.sequence = sequence;
    }

    public int getChildOptionGroupId() {
        return childOptionGroupId;
    }

    public int getParentMenuItemOptionId() {
        return parentMenuItemOptionId;
    }

    public int getSequence() {
        return sequence;
    }

}
