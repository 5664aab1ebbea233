package com.lorlalin.core.new_arch.data.source.local.db;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

@Entity(tableName = "optionOptionGroupMembership")
public final class MenuItemOptionOptionGroupMembershipDb implements MenuReplaceable{
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    private int mId;

    /**
     * Parameters run parent option, then child group, then sequence. All three are ints, so
     * swapping the first two stores the link backwards with no error.
     */
    public MenuItemOptionOptionGroupMembershipDb(int parentOptionId,
                                                 int childMenuItemOptionGroupId,
                                                 int sequence){
        mChildMenuItemOptionGroupId = childMenuItemOptionGroupId;
        mParentOptionId = parentOptionId;
        mSequence = sequence;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    /**
     *
     * The primary key of the child group
     *
     */
    @ColumnInfo(name = "childGroupId")
    private final int mChildMenuItemOptionGroupId;

    /**
     * Stored in the childGroupId column; queries must use that column name.
     */
    public int getChildMenuItemOptionGroupId() {
        return mChildMenuItemOptionGroupId;
    }

    /**
     *
     * The primary key of the parent option
     *
     */
    @ColumnInfo(name = "parentOptionId")
    private final int mParentOptionId;

    /**
     * Stored in the parentOptionId column, which is the name queries must use.
     */
    public int getParentOptionId() {
        return mParentOptionId;
    }

    /**
     *
     * the sequence of the group in relation to its
     * parentOption
     *
     */
    @ColumnInfo(name = "sequence")
    private final int mSequence;

    public int getSequence() {
        return mSequence;
    }

    /**
     *
     * The menuId that this MenuItemOptionOptionGroupMembershipDb was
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
