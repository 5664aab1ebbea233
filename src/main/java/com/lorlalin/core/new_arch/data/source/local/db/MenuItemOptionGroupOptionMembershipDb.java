package com.lorlalin.core.new_arch.data.source.local.db;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

@Entity(tableName = "optionGroupOptionMembership")
public final class MenuItemOptionGroupOptionMembershipDb implements MenuReplaceable {
    /**
     * With autoGenerate, an id of 0 counts as unset on insert, and 0 is the value every newly
     * constructed row holds.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    private int mId;

    public MenuItemOptionGroupOptionMembershipDb(int parentMenuItemOptionGroupId,
                                                 int childOptionId,
                                                 int sequence){
        mParentMenuItemOptionGroupId = parentMenuItemOptionGroupId;
        mChildOptionId = childOptionId;
        mSequence = sequence;
    }

    public int getId() {
        return mId;
    }

    /**
     * Lets Room write the generated or stored key back into the row.
     */
    public void setId(int id) {
        this.mId = id;
    }

    /**
     *
     * The primary key of the parent group
     *
     */
    @ColumnInfo(name = "parentGroupId")
    private final int mParentMenuItemOptionGroupId;

    /**
     * Stored in the parentGroupId column, so queries must use that name rather than the field
     * name.
     */
    public int getParentMenuItemOptionGroupId() {
        return mParentMenuItemOptionGroupId;
    }

    /**
     *
     * The primary key of the child option
     *
     */
    @ColumnInfo(name = "childOptionId")
    private final int mChildOptionId;

    public int getChildOptionId() {
        return mChildOptionId;
    }

    /**
     *
     * the sequence of the option in relation to its
     * parentGroup
     *
     */
    @ColumnInfo(name = "sequence")
    private final int mSequence;

    public int getSequence() {
        return mSequence;
    }

    /**
     *
     * The menuId that this MenuItemOptionGroupOptionMembershipDb was
     * added with.
     *
     */
    @ColumnInfo(name = "menuId")
    private int mMenuId;

    @Override
    public int getMenuId() {
        return mMenuId;
    }

    @Override
    public void setMenuId(int menuId) {
        mMenuId = menuId;
    }
}
