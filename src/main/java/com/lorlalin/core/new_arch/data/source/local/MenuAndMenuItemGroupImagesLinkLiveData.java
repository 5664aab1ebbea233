/*
 * Runs a single-column query and publishes its rows as a list of strings, recomputing when the
 * menuDigitalAsset or menuItemGroupDigitalAssets table changes. The first compute registers a
 * table observer with the database's invalidation tracker. Each compute then reads a fresh cursor
 * over the shared statement.
 */
package com.lorlalin.core.new_arch.data.source.local;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

class MenuAndMenuItemGroupImagesLinkLiveData extends ComputableLiveData<List<String>> {
    private InvalidationTracker.Observer _observer;
    final MenuDao_Impl dao;
    final RoomSQLiteQuery statement;

    MenuAndMenuItemGroupImagesLinkLiveData(final MenuDao_Impl menuDao_Impl, final RoomSQLiteQuery roomSQLiteQuery) {
        this.dao = menuDao_Impl;
        this.statement = roomSQLiteQuery;
    }

    @Override
    protected void finalize() {
        // The query is owned here and released only on collection, so it stays usable for every
        // recompute.
        this.statement.release();
    }

    @Override
    protected List<String> compute() {
        // Registration is lazy and happens once. The field keeps the weakly held observer alive
        // for as long as this object lives.
        if (this._observer == null) {
            this._observer = new MenuAndMenuItemGroupImagesLinkObserver(this, "menuDigitalAsset", "menuItemGroupDigitalAssets");
            this.dao.__db.getInvalidationTracker().addWeakObserver(this._observer);
        }
        final Cursor _cursor = this.dao.__db.query(this.statement);
        List<String> _result;
        try {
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
