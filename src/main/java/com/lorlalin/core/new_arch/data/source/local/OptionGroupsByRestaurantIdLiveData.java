/*
 * Loads MenuItemOptionGroupDb rows from a query and republishes them when the menuItemOptionGroup,
 * menu or registrationData table changes. Observer registration with the invalidation tracker
 * happens on the first compute. Later computes reuse the same query, read each row into a new
 * object and close the cursor in a finally block. The query is released only when this object is
 * collected.
 */
package com.lorlalin.core.new_arch.data.source.local;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.lorlalin.core.new_arch.data.source.local.db.MenuItemOptionGroupDb;

import java.util.ArrayList;
import java.util.List;

class OptionGroupsByRestaurantIdLiveData extends ComputableLiveData<List<MenuItemOptionGroupDb>> {
    private InvalidationTracker.Observer _observer;
    final MenuDao_Impl dao;
    final RoomSQLiteQuery statement;

    OptionGroupsByRestaurantIdLiveData(final MenuDao_Impl menuDao_Impl, final RoomSQLiteQuery roomSQLiteQuery) {
        this.dao = menuDao_Impl;
        this.statement = roomSQLiteQuery;
    }

    @Override
    protected void finalize() {
        this.statement.release();
    }

    @Override
    protected List<MenuItemOptionGroupDb> compute() {
        // Registration is lazy and happens once. The field keeps the weakly tracked observer
        // reachable for as long as this object is.
        if (this._observer == null) {
            this._observer = new OptionGroupsByRestaurantIdObserver(this, "menuItemOptionGroup", "menu", "registrationData");
            this.dao.__db.getInvalidationTracker().addWeakObserver(this._observer);
        }
        final Cursor _cursor = this.dao.__db.query(this.statement);
        try {
            // Seven columns are resolved by name before the loop. A missing column makes
            // getColumnIndexOrThrow throw IllegalArgumentException before any row is read.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfMName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfMDescription = _cursor.getColumnIndexOrThrow("description");
            final int _cursorIndexOfMMaxQuantity = _cursor.getColumnIndexOrThrow("maxQuantity");
            final int _cursorIndexOfMMinQuantity = _cursor.getColumnIndexOrThrow("minQuantity");
            final int _cursorIndexOfMSingleSelectionFlag = _cursor.getColumnIndexOrThrow("singleSelectionFlag");
            final int _cursorIndexOfMMenuId = _cursor.getColumnIndexOrThrow("menuId");
            final List<MenuItemOptionGroupDb> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                int _tmp;
                boolean _tmpMSingleSelectionFlag;
                final int _tmpId = _cursor.getInt(_cursorIndexOfId);
                final String _tmpMName = _cursor.getString(_cursorIndexOfMName);
                final String _tmpMDescription = _cursor.getString(_cursorIndexOfMDescription);
                final int _tmpMMaxQuantity = _cursor.getInt(_cursorIndexOfMMaxQuantity);
                final int _tmpMMinQuantity = _cursor.getInt(_cursorIndexOfMMinQuantity);
                _tmp = _cursor.getInt(_cursorIndexOfMSingleSelectionFlag);
                // The flag is stored as an integer: 1 or any other nonzero value reads as true,
                // and 0 reads as false.
                if (_tmp != 0) {
                    _tmpMSingleSelectionFlag = true;
                } else {
                    _tmpMSingleSelectionFlag = false;
                }
                // Unlike MenuItemDb and MenuItemOptionGroupOptionMembershipDb, the id goes through
                // this constructor. Only menuId is applied afterwards by setter.
                final MenuItemOptionGroupDb _item = new MenuItemOptionGroupDb(_tmpId, _tmpMName, _tmpMDescription, _tmpMMaxQuantity, _tmpMMinQuantity, _tmpMSingleSelectionFlag);
                final int _tmpMMenuId = _cursor.getInt(_cursorIndexOfMMenuId);
                _item.setMenuId(_tmpMMenuId);
                _result.add(_item);
            }
            // An empty query result yields an empty list.
            return _result;
        } finally {
            _cursor.close();
        }
    }
}
