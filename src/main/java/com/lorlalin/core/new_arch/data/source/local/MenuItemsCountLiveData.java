/*
 * Publishes one nullable integer taken from the first column of a query's first row, recomputing
 * it whenever the menuItem or menuItemGroup table changes. The observer is registered on the first
 * compute, and the shared query is released only on collection.
 */
package com.lorlalin.core.new_arch.data.source.local;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

class MenuItemsCountLiveData extends ComputableLiveData<Integer> {
    private InvalidationTracker.Observer _observer;
    final MenuDao_Impl dao;
    final RoomSQLiteQuery statement;

    MenuItemsCountLiveData(final MenuDao_Impl menuDao_Impl, final RoomSQLiteQuery roomSQLiteQuery) {
        this.dao = menuDao_Impl;
        this.statement = roomSQLiteQuery;
    }

    @Override
    protected void finalize() {
        this.statement.release();
    }

    @Override
    protected Integer compute() {
        if (this._observer == null) {
            this._observer = new MenuItemsCountObserver(this, "menuItem", "menuItemGroup");
            this.dao.__db.getInvalidationTracker().addWeakObserver(this._observer);
        }
        final Cursor _cursor = this.dao.__db.query(this.statement);
        try {
            Integer _result;
            // Only the first row is read. An empty result and a NULL value both yield null, so
            // callers must handle null rather than assume zero.
            if (_cursor.moveToFirst()) {
                if (_cursor.isNull(0)) {
                    _result = null;
                } else {
                    _result = Integer.valueOf(_cursor.getInt(0));
                }
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
        }
    }
}
