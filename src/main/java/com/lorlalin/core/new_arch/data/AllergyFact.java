package com.lorlalin.core.new_arch.data;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;

/**
 * Room entity for one allergy fact of a menu item, keyed on code and menuItemId, so a code can
 * appear once per menu item.
 */
@Entity(tableName = "allergyFact",
        primaryKeys = {"code", "menuItemId"})
public final class AllergyFact {

    @ColumnInfo(name = "menuItemId")
    private final int menuItemId;

    @ColumnInfo(name = "name")
    private final String name;

    @ColumnInfo(name = "code")
    private final String code;

    @ColumnInfo(name = "isPreference")
    private final boolean preference;

    public AllergyFact(int menuItemId, String name, String code, boolean preference) {
        this.menuItemId = menuItemId;
        this.name = name;
        this.code = code;
        this.preference = preference;
    }

    public boolean isPreference() {
        return preference;
    }

    public int getMenuItemId() {
        return menuItemId;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
