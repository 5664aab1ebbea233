/*
 * Publishes a list of nullable integers read from the first column of a query, recomputing when
 * the menuItem or menuItemGroup table changes. Observer registration happens on the first compute.
 * Every compute reads the whole cursor and closes it in a finally block.
 */
package com.lorlalin.core.new_arch.data.source.local;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

class MenuIdCountMenuItemsAboveZeroLiveData extends ComputableLiveData<List<Integer>> {
    private InvalidationTracker.Observer _observer;
    final MenuDao_Impl dao;
    final RoomSQLiteQuery statement;

    MenuIdCountMenuItemsAboveZeroLiveData(final MenuDao_Impl menuDao_Impl, final RoomSQLiteQuery roomSQLiteQuery) {
        this.dao = menuDao_Impl;
        this.statement = roomSQLiteQuery;
    }

    @Override
    protected void finalize() {
        // Released only on collection because each recompute reuses the same query.
        this.statement.release();
    }

    @Override
    protected List<Integer> compute() {
        if (this._observer == null) {
            this._observer = new MenuIdCountMenuItemsAboveZeroObserver(this, "menuItem", "menuItemGroup");
            this.dao.__db.getInvalidationTracker().addWeakObserver(this._observer);
        }
        final Cursor _cursor = this.dao.__db.query(this.statement);
        List<Integer> _result;
        try {
            _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                Integer _item;
                // NULL is checked first so it becomes a null element instead of a number. For
                // example, rows NULL and 3 give the list [null, 3].
                if (_cursor.isNull(0)) {
                    _item = null;
                } else {
                    _item = Integer.valueOf(_cursor.getInt(0));
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
        }
    }
}
