/*
 * Room entity for a menu item group in the "menuItemGroup" table. It holds the group's name,
 * optional description, ordering, three pairing group ids, a display flag and the id of its menu.
 * Every field except the generated row id is final and set by the constructor; the row id is
 * assigned later through setId. The id column is the parent side of the relation that loads items
 * into MenuItemGroupAndAllItemsDb.
 */
package com.lorlalin.core.new_arch.data.source.local.db;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.Nullable;

/**
 * Unique over externalId and menuId: one group per external id within a menu, while the same
 * external id may appear in different menus.
 */
@Entity(tableName = MenuItemGroupDb.MENU_ITEM_GROUP,
        indices = {@Index(value = {MenuItemGroupDb.EXTERNAL_ID, MenuItemGroupDb.MENU_ID},
                unique = true)})
public final class MenuItemGroupDb {

    public static final String MENU_ITEM_GROUP = "menuItemGroup";

    // The "id" column is named as parentColumn in the item relation of MenuItemGroupAndAllItemsDb,
    // so renaming it means changing that relation too.
    private static final String ID = "id";

    private static final String NAME = "name";

    private static final String DESCRIPTION = "description";

    private static final String SEQUENCE = "sequence";

    // Public because the index annotation refers to these column names.
    public static final String EXTERNAL_ID = "externalId";

    public static final String MENU_ID = "menuId";

    private static final String DRINK_PAIRINGS_GROUP_ID = "drinkPairingsGroupId";

    private static final String FOOD_PAIRINGS_GROUP_ID = "foodPairingsGroupId";

    private static final String SIDE_PAIRINGS_GROUP_ID = "sidePairingsGroupId";

    private static final String DONT_DISPLAY_FLAG = "dontDisplayFlag";

    // The constructor takes no row id, so a new group carries id 0 until setId assigns one.
    public MenuItemGroupDb(int externalId,
                           int menuId,
                           String name,
                           @Nullable String description,
                           int drinkPairingsGroupId,
                           int foodPairingsGroupId,
                           int sidePairingsGroupId,
                           boolean dontDisplayFlag,
                           int sequence) {

        this.mExternalId = externalId;
        this.mMenuId = menuId;
        this.mName = name;
        this.mDescription = description;
        this.mDrinkPairingsGroupId = drinkPairingsGroupId;
        this.mFoodPairingsGroupId = foodPairingsGroupId;
        this.mSidePairingsGroupId = sidePairingsGroupId;
        this.mDontDisplayFlag = dontDisplayFlag;
        this.mSequence = sequence;
    }

    @ColumnInfo(name = MENU_ID)
    private final int mMenuId;

    @ColumnInfo(name = EXTERNAL_ID)
    private final int mExternalId;

    @ColumnInfo(name = NAME)
    private final String mName;

    @Nullable
    @ColumnInfo(name = DESCRIPTION)
    private final String mDescription;

    // The three pairing ids are stored as plain ints; this class does not resolve them to groups.
    @ColumnInfo(name = DRINK_PAIRINGS_GROUP_ID)
    private final int mDrinkPairingsGroupId;

    @ColumnInfo(name = FOOD_PAIRINGS_GROUP_ID)
    private final int mFoodPairingsGroupId;

    @ColumnInfo(name = SIDE_PAIRINGS_GROUP_ID)
    private final int mSidePairingsGroupId;

    @ColumnInfo(name = DONT_DISPLAY_FLAG)
    private final boolean mDontDisplayFlag;

    @ColumnInfo(name = SEQUENCE)
    private final int mSequence;

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = ID)
    private int mId;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public int getMenuId() {
        return mMenuId;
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

    public int getDrinkPairingsGroupId() {
        return mDrinkPairingsGroupId;
    }

    public int getFoodPairingsGroupId() {
        return mFoodPairingsGroupId;
    }

    public int getSidePairingsGroupId() {
        return mSidePairingsGroupId;
    }

    // There is no setter, so changing the flag means building a new object.
    public boolean isDontDisplayFlag() {
        return mDontDisplayFlag;
    }
}
