/*
 * Room result type that pairs one menu item group row with every menu item row whose
 * menuItemGroupId equals the group's id column; MenuGroupWithItemsBound reads both through the
 * getters.
 */
package com.lorlalin.core.new_arch.data.source.local.db;

import android.arch.persistence.room.Embedded;
import android.arch.persistence.room.Relation;

import java.util.ArrayList;
import java.util.List;

public class MenuItemGroupAndAllItemsDb {

    @Embedded
    public MenuItemGroupDb mMenuItemGroup;

    @Relation(parentColumn = "id", entityColumn = "menuItemGroupId")
    public
    List<MenuItemDb> items = new ArrayList<>();

    public MenuItemGroupDb getMenuItemGroup() {
        return mMenuItemGroup;
    }


    public List<MenuItemDb> getItems() {
        return items;
    }
}
