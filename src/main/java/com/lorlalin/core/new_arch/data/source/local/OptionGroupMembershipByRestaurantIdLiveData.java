/*
 * Loads MenuItemOptionGroupOptionMembershipDb rows from a query and republishes them when the
 * optionGroupOptionMembership, menu or registrationData table changes. The first compute registers
 * a table observer with the database's invalidation tracker and keeps it in a field. Each compute
 * then maps every cursor row and closes the cursor in a finally block. The query is shared across
 * recomputes and released only when this object is collected.
 */
package com.lorlalin.core.new_arch.data.source.local;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.lorlalin.core.new_arch.data.source.local.db.MenuItemOptionGroupOptionMembershipDb;

import java.util.ArrayList;
import java.util.List;

class OptionGroupMembershipByRestaurantIdLiveData extends ComputableLiveData<List<MenuItemOptionGroupOptionMembershipDb>> {
    private InvalidationTracker.Observer _observer;
    final MenuDao_Impl dao;
    final RoomSQLiteQuery statement;

    OptionGroupMembershipByRestaurantIdLiveData(final MenuDao_Impl menuDao_Impl, final RoomSQLiteQuery roomSQLiteQuery) {
        this.dao = menuDao_Impl;
        this.statement = roomSQLiteQuery;
    }

    @Override
    protected void finalize() {
        this.statement.release();
    }

    @Override
    protected List<MenuItemOptionGroupOptionMembershipDb> compute() {
        if (this._observer == null) {
            this._observer = new OptionGroupMembershipByRestaurantIdObserver(this, "optionGroupOptionMembership", "menu", "registrationData");
            this.dao.__db.getInvalidationTracker().addWeakObserver(this._observer);
        }
        final Cursor _cursor = this.dao.__db.query(this.statement);
        try {
            // The parentGroupId column feeds the parent option group id. These lookups throw
            // IllegalArgumentException if any of the five named columns is missing.
            final int _cursorIndexOfMParentMenuItemOptionGroupId = _cursor.getColumnIndexOrThrow("parentGroupId");
            final int _cursorIndexOfMChildOptionId = _cursor.getColumnIndexOrThrow("childOptionId");
            final int _cursorIndexOfMSequence = _cursor.getColumnIndexOrThrow("sequence");
            final int _cursorIndexOfMMenuId = _cursor.getColumnIndexOrThrow("menuId");
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            // The list is sized from the row count. An empty result gives an empty list, not null.
            final List<MenuItemOptionGroupOptionMembershipDb> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final int _tmpMParentMenuItemOptionGroupId = _cursor.getInt(_cursorIndexOfMParentMenuItemOptionGroupId);
                final int _tmpMChildOptionId = _cursor.getInt(_cursorIndexOfMChildOptionId);
                final int _tmpMSequence = _cursor.getInt(_cursorIndexOfMSequence);
                // Only the parent group id, child option id and sequence go through the
                // constructor. menuId and id are set afterwards through setters.
                final MenuItemOptionGroupOptionMembershipDb _item = new MenuItemOptionGroupOptionMembershipDb(_tmpMParentMenuItemOptionGroupId, _tmpMChildOptionId, _tmpMSequence);
                final int _tmpMMenuId = _cursor.getInt(_cursorIndexOfMMenuId);
                _item.setMenuId(_tmpMMenuId);
                final int _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
        }
    }
}
