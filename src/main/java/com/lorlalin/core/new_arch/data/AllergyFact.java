package com.lorlalin.core.new_arch.data;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * Room entity for one allergy fact of a menu item. The code alone is the primary key, so a code
 * fits in only one row, whatever its menuItemId.
 */
@Entity(tableName = "allergyFact")
public final class AllergyFact {

    @ColumnInfo(name = "menuItemId")
    private final int menuItemId;

    @ColumnInfo(name = "name")
    private final String name;

    @PrimaryKey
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
