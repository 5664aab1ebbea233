/*
 * Lists the first-column strings of a query and recomputes them whenever the menuItemDigitalAsset
 * table changes. The observer is created and registered with the invalidation tracker only on the
 * first compute. The query is kept for reuse until this object is collected.
 */
package com.lorlalin.core.new_arch.data.source.local;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

class MenuItemImagesLinkLiveData extends ComputableLiveData<List<String>> {
    private InvalidationTracker.Observer _observer;
    final MenuDao_Impl dao;
    final RoomSQLiteQuery statement;

    MenuItemImagesLinkLiveData(final MenuDao_Impl menuDao_Impl, final RoomSQLiteQuery roomSQLiteQuery) {
        this.dao = menuDao_Impl;
        this.statement = roomSQLiteQuery;
    }

    @Override
    protected void finalize() {
        this.statement.release();
    }

    @Override
    protected List<String> compute() {
        if (this._observer == null) {
            this._observer = new MenuItemImagesLinkObserver(this, "menuItemDigitalAsset");
            this.dao.__db.getInvalidationTracker().addWeakObserver(this._observer);
        }
        final Cursor _cursor = this.dao.__db.query(this.statement);
        List<String> _result;
        try {
            // The row count only sizes the list. Rows are then added in cursor order, and the
            // cursor is closed even if a read throws.
            _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(_cursor.getString(0));
            }
            return _result;
        } finally {
            _cursor.close();
        }
    }
}
