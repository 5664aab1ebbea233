/*
 * Rows whose menu item id can be read, rewritten and copied.
 */
package com.lorlalin.core.new_arch.data.source.local.db;

public interface MenuItemReplaceable<T> {
    int getMenuItemId();
    void setMenuItemId(int menuItemId);

    T copy();
}
