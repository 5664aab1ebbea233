/*
 * Loads full MenuItemDb rows from a query and republishes them whenever the menuItem table
 * changes. On the first compute a MenuItemsObserver is registered with the database's invalidation
 * tracker. Its onInvalidated calls invalidate on this object, which makes ComputableLiveData run
 * compute again. Each compute maps every cursor row to a MenuItemDb. The query held here is reused
 * for every run and released on collection.
 */
package com.lorlalin.core.new_arch.data.source.local;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.lorlalin.core.new_arch.data.source.local.db.MenuItemDb;

import java.util.ArrayList;
import java.util.List;

class MenuItemsLiveData extends ComputableLiveData<List<MenuItemDb>> {
    private InvalidationTracker.Observer _observer;
    final MenuDao_Impl dao;
    final RoomSQLiteQuery statement;

    MenuItemsLiveData(final MenuDao_Impl menuDao_Impl, final RoomSQLiteQuery roomSQLiteQuery) {
        this.dao = menuDao_Impl;
        this.statement = roomSQLiteQuery;
    }

    @Override
    protected void finalize() {
        this.statement.release();
    }

    @Override
    protected List<MenuItemDb> compute() {
        if (this._observer == null) {
            // The tracker keeps observers weakly, so this field is the strong reference. The
            // observer in turn refers back to this LiveData, so both live as long as this object.
            this._observer = new MenuItemsObserver(this, "menuItem");
            this.dao.__db.getInvalidationTracker().addWeakObserver(this._observer);
        }
        final Cursor _cursor = this.dao.__db.query(this.statement);
        List<MenuItemDb> _result;
        try {
            // Column positions are resolved by name once, before the loop. getColumnIndexOrThrow
            // throws IllegalArgumentException if the query does not return a column, so any change
            // to the selected columns must keep all twelve names.
            final int _cursorIndexOfMExternalId = _cursor.getColumnIndexOrThrow("externalId");
            final int _cursorIndexOfMSequence = _cursor.getColumnIndexOrThrow("sequence");
            final int _cursorIndexOfMName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfMDescription = _cursor.getColumnIndexOrThrow("description");
            final int _cursorIndexOfMIsCustomizable = _cursor.getColumnIndexOrThrow("isCustomizable");
            final int _cursorIndexOfMYouTubeVideoId = _cursor.getColumnIndexOrThrow("youTubeVideoId");
            final int _cursorIndexOfMMaxOrderItemQuantity = _cursor.getColumnIndexOrThrow("maxOrderItemQuantity");
            final int _cursorIndexOfMPrepTimeInMinutes = _cursor.getColumnIndexOrThrow("prepTimeInMinutes");
            final int _cursorIndexOfMIsDailySpecial = _cursor.getColumnIndexOrThrow("isDailySpecial");
            final int _cursorIndexOfMExpiryDatetime = _cursor.getColumnIndexOrThrow("expiryDatetime");
            final int _cursorIndexOfMMenuItemGroupId = _cursor.getColumnIndexOrThrow("menuItemGroupId");
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // _tmp is shared scratch space for both integer-encoded flags.
                int _tmp;
                boolean _tmpIsCustomizable;
                Integer _tmpPrepTimeInMinutes;
                boolean _tmpIsDailySpecial;
                final int _tmpMExternalId = _cursor.getInt(_cursorIndexOfMExternalId);
                final int _tmpMSequence = _cursor.getInt(_cursorIndexOfMSequence);
                final String _tmpMName = _cursor.getString(_cursorIndexOfMName);
                final String _tmpMDescription = _cursor.getString(_cursorIndexOfMDescription);
                _tmp = _cursor.getInt(_cursorIndexOfMIsCustomizable);
                // SQLite stores booleans as integers: any nonzero value, for example 2, reads as
                // true, and only 0 reads as false.
                if (_tmp != 0) {
                    _tmpIsCustomizable = true;
                } else {
                    _tmpIsCustomizable = false;
                }
                final String _tmpMYouTubeVideoId = _cursor.getString(_cursorIndexOfMYouTubeVideoId);
                final int _tmpMMaxOrderItemQuantity = _cursor.getInt(_cursorIndexOfMMaxOrderItemQuantity);
                // prepTimeInMinutes is the only column read with a null check, so it alone can
                // come back as null. The other integer columns are read with getInt directly.
                if (_cursor.isNull(_cursorIndexOfMPrepTimeInMinutes)) {
                    _tmpPrepTimeInMinutes = null;
                } else {
                    _tmpPrepTimeInMinutes = Integer.valueOf(_cursor.getInt(_cursorIndexOfMPrepTimeInMinutes));
                }
                _tmp = _cursor.getInt(_cursorIndexOfMIsDailySpecial);
                if (_tmp != 0) {
                    _tmpIsDailySpecial = true;
                } else {
                    _tmpIsDailySpecial = false;
                }
                final String _tmpMExpiryDatetime = _cursor.getString(_cursorIndexOfMExpiryDatetime);
                final int _tmpMMenuItemGroupId = _cursor.getInt(_cursorIndexOfMMenuItemGroupId);
                // The argument order differs from the read order: menuItemGroupId goes second,
                // right after externalId.
                MenuItemDb _item = new MenuItemDb(_tmpMExternalId, _tmpMMenuItemGroupId, _tmpMSequence, _tmpMName, _tmpMDescription, _tmpIsCustomizable, _tmpMYouTubeVideoId, _tmpMMaxOrderItemQuantity, _tmpPrepTimeInMinutes, _tmpIsDailySpecial, _tmpMExpiryDatetime);
                // The id is not a constructor argument and is applied through setId after
                // construction.
                int _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
        }
    }
}
