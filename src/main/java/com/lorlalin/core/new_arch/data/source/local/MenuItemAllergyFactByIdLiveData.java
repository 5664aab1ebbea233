/*
 * Runs a prepared Room query and turns each cursor row into an AllergyFactDb, exposing the list as
 * live data. The first compute registers an observer on allergyFact with the database's
 * invalidation tracker. A change there calls invalidate, and ComputableLiveData then runs compute
 * again with the same statement. The statement is held for the object's whole life and released in
 * finalize.
 */
package com.lorlalin.core.new_arch.data.source.local;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.lorlalin.core.new_arch.data.source.local.db.AllergyFactDb;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Live list of AllergyFactDb rows, recomputed whenever allergyFact changes.
 */
class MenuItemAllergyFactByIdLiveData extends ComputableLiveData<List<AllergyFactDb>> {
  /**
   * Kept here because the tracker holds the observer only weakly.
   */
  private InvalidationTracker.Observer _observer;

  /**
   * Reused by every compute run, and released only in finalize.
   */
  final RoomSQLiteQuery statement;

  final MenuDao_Impl menuDao;

  MenuItemAllergyFactByIdLiveData(MenuDao_Impl menuDao, RoomSQLiteQuery statement) {
    super();
    this.menuDao = menuDao;
    this.statement = statement;
  }

  @Override
  protected List<AllergyFactDb> compute() {
    // Registered on the first compute only.
    if (_observer == null) {
      _observer = new InvalidationTracker.Observer("allergyFact") {
        @Override
        public void onInvalidated(@NonNull Set<String> tables) {
          // This resolves to the enclosing live data's invalidate, which schedules a fresh
          // compute.
          invalidate();
        }
      };
      menuDao.__db.getInvalidationTracker().addWeakObserver(_observer);
    }
    final Cursor _cursor = menuDao.__db.query(statement);
    try {
      // Indexes are looked up by name once per query. A missing column throws
      // IllegalArgumentException before any row is read.
      final int _cursorIndexOfMCode = _cursor.getColumnIndexOrThrow("code");
      final int _cursorIndexOfMName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfMIsPreference = _cursor.getColumnIndexOrThrow("isPreference");
      final int _cursorIndexOfMMenuItemId = _cursor.getColumnIndexOrThrow("menuItemId");
      // Sized from the row count, so a query with no rows yields an empty list, not null.
      final List<AllergyFactDb> _result = new ArrayList<AllergyFactDb>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AllergyFactDb _item;
        final String _tmpMCode;
        _tmpMCode = _cursor.getString(_cursorIndexOfMCode);
        final String _tmpMName;
        _tmpMName = _cursor.getString(_cursorIndexOfMName);
        final boolean _tmpMIsPreference;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfMIsPreference);
        // isPreference is stored as an integer; any nonzero value is true.
        _tmpMIsPreference = _tmp != 0;
        final int _tmpMMenuItemId;
        _tmpMMenuItemId = _cursor.getInt(_cursorIndexOfMMenuItemId);
        // menuItemId is the first constructor argument, although it is the last column read.
        _item = new AllergyFactDb(_tmpMMenuItemId,_tmpMCode,_tmpMName,_tmpMIsPreference);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even if a column lookup or read throws, so the cursor is always freed.
      _cursor.close();
    }
  }

  @Override
  protected void finalize() {
    statement.release();
  }
}
