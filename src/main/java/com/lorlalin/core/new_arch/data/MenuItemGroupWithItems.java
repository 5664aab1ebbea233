/*
 * Pairs a group's internal id, external id and name with its MenuItemNew items, as a plain holder
 * with no JSON or Parcel support; the constructor sets every value once.
 */
package com.lorlalin.core.new_arch.data;

import java.util.List;

public class MenuItemGroupWithItems {

    private int internalId;
    private int externalId;
    private String groupName;
    /**
     * Stored as passed, so later changes to the caller's list also show here.
     */
    private List<MenuItemNew> menuItems;

    public MenuItemGroupWithItems(int internalId, int externalId,String groupName,List<MenuItemNew> menuItems) {
        this.internalId = internalId;
        this.externalId = externalId;
        this.groupName = groupName;
        this.menuItems = menuItems;
    }

    public int getInternalId() {
        return internalId;
    }

    public int getExternalId() {
        return externalId;
    }

    public String getGroupName() {
        return groupName;
    }

    public List<MenuItemNew> getMenuItems() {
        return menuItems;
    }
}
