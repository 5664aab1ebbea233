/*
 * Exposes the ingredient query's rows as a list of IngredientDb that refreshes itself: Room's
 * InvalidationTracker reports writes to the ingredient table to an IngredientObserver, which
 * invalidates this ComputableLiveData so compute() queries again. Rows are mapped by column name
 * into objects built with menuItemId first, then name and sequence.
 */
package com.lorlalin.core.new_arch.data.source.local;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.lorlalin.core.new_arch.data.source.local.db.IngredientDb;

import java.util.ArrayList;
import java.util.List;

class IngredientLiveData extends ComputableLiveData<List<IngredientDb>> {
        private InvalidationTracker.Observer _observer;
final RoomSQLiteQuery statement;
final MenuDao_Impl menuDao;
IngredientLiveData(MenuDao_Impl menuDao, RoomSQLiteQuery statement) {
        this.menuDao = menuDao;
        this.statement = statement;
        }
@Override
protected List<IngredientDb> compute() {
        // Registered only on the first run; later runs after invalidation reuse the same observer.
        if (_observer == null) {
        _observer = new IngredientObserver(this, "ingredient");
        menuDao.__db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = menuDao.__db.query(statement);
        try {
final int _cursorIndexOfMName = _cursor.getColumnIndexOrThrow("name");
final int _cursorIndexOfMSequence = _cursor.getColumnIndexOrThrow("sequence");
final int _cursorIndexOfMMenuItemId = _cursor.getColumnIndexOrThrow("menuItemId");
// Presized to the row count; an empty result gives an empty list, not null.
final List<IngredientDb> _result = new ArrayList<IngredientDb>(_cursor.getCount());
while(_cursor.moveToNext()) {
final IngredientDb _item;
final String _tmpMName;
_tmpMName = _cursor.getString(_cursorIndexOfMName);
final int _tmpMSequence;
_tmpMSequence = _cursor.getInt(_cursorIndexOfMSequence);
final int _tmpMMenuItemId;
_tmpMMenuItemId = _cursor.getInt(_cursorIndexOfMMenuItemId);
_item = new IngredientDb(_tmpMMenuItemId,_tmpMName,_tmpMSequence);
_result.add(_item);
        }
        return _result;
        } finally {
        _cursor.close();
        }
        }

@Override
protected void finalize() {
        // Returns the shared statement to Room's pool once this object is garbage-collected.
        statement.release();
        }
}
