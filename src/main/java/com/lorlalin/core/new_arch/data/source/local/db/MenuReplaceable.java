/*
 * Contract for records whose owning menu id can be read and reassigned.
 */
package com.lorlalin.core.new_arch.data.source.local.db;

public interface MenuReplaceable {
    int getMenuId();
    void setMenuId(int menuId);
}
