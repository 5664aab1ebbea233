/*
 * Runs a prepared Room query and maps each result row into a MenuItemDb, exposing the list as
 * LiveData that recomputes whenever the menuItem or allergyFact tables change. On the first
 * compute() an observer is registered with the database's invalidation tracker. Its callback calls
 * invalidate(), which makes ComputableLiveData run compute() again and re-execute the same
 * statement. The statement is kept for the object's whole lifetime and released only at
 * finalization.
 */
package com.lorlalin.core.new_arch.data.source.local;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.lorlalin.core.new_arch.data.source.local.db.MenuItemDb;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

class MenuItemsByGroupWithAlergyFilterLiveData extends ComputableLiveData<List<MenuItemDb>> {
  /**
   * Null until the first compute(); the null check there keeps later recomputations from
   * registering further observers.
   */
  private InvalidationTracker.Observer _observer;

  final RoomSQLiteQuery statement;

  final MenuDao_Impl menuDao;

  MenuItemsByGroupWithAlergyFilterLiveData(MenuDao_Impl menuDao, RoomSQLiteQuery statement) {
    super();
    this.menuDao = menuDao;
    this.statement = statement;
  }

  @Override
  protected List<MenuItemDb> compute() {
    if (_observer == null) {
      _observer = new InvalidationTracker.Observer("menuItem", "allergyFact") {
        @Override
        public void onInvalidated(@NonNull Set<String> tables) {
          invalidate();
        }
      };
      // Registered weakly, so the tracker does not keep the observer alive; the _observer field
      // holds the strong reference for as long as this object exists.
      menuDao.__db.getInvalidationTracker().addWeakObserver(_observer);
    }
    // Runs on every compute, so each invalidation re-reads all matching rows; the finally block
    // closes the cursor even if a column lookup throws.
    final Cursor _cursor = menuDao.__db.query(statement);
    try {
      // Throws IllegalArgumentException if the query's result set lacks any of these columns.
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
      // Presized to the row count; a query with no rows yields an empty list, not null.
      final List<MenuItemDb> _result = new ArrayList<MenuItemDb>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MenuItemDb _item;
        final int _tmpMExternalId;
        _tmpMExternalId = _cursor.getInt(_cursorIndexOfMExternalId);
        final int _tmpMSequence;
        _tmpMSequence = _cursor.getInt(_cursorIndexOfMSequence);
        final String _tmpMName;
        _tmpMName = _cursor.getString(_cursorIndexOfMName);
        final String _tmpMDescription;
        _tmpMDescription = _cursor.getString(_cursorIndexOfMDescription);
        final boolean _tmpMIsCustomizable;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfMIsCustomizable);
        // SQLite stores booleans as integers: any nonzero value maps to true, e.g. 1 or 2 give
        // true and 0 gives false.
        _tmpMIsCustomizable = _tmp != 0;
        final String _tmpMYouTubeVideoId;
        _tmpMYouTubeVideoId = _cursor.getString(_cursorIndexOfMYouTubeVideoId);
        final int _tmpMMaxOrderItemQuantity;
        _tmpMMaxOrderItemQuantity = _cursor.getInt(_cursorIndexOfMMaxOrderItemQuantity);
        final Integer _tmpMPrepTimeInMinutes;
        // Checked first so that a NULL column becomes a null Integer instead of whatever number
        // getInt would return.
        if (_cursor.isNull(_cursorIndexOfMPrepTimeInMinutes)) {
          _tmpMPrepTimeInMinutes = null;
        } else {
          _tmpMPrepTimeInMinutes = _cursor.getInt(_cursorIndexOfMPrepTimeInMinutes);
        }
        final boolean _tmpMIsDailySpecial;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfMIsDailySpecial);
        _tmpMIsDailySpecial = _tmp_1 != 0;
        final String _tmpMExpiryDatetime;
        _tmpMExpiryDatetime = _cursor.getString(_cursorIndexOfMExpiryDatetime);
        final int _tmpMMenuItemGroupId;
        _tmpMMenuItemGroupId = _cursor.getInt(_cursorIndexOfMMenuItemGroupId);
        _item = new MenuItemDb(_tmpMExternalId,_tmpMMenuItemGroupId,_tmpMSequence,_tmpMName,_tmpMDescription,_tmpMIsCustomizable,_tmpMYouTubeVideoId,_tmpMMaxOrderItemQuantity,_tmpMPrepTimeInMinutes,_tmpMIsDailySpecial,_tmpMExpiryDatetime);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        // The id is not a constructor parameter of MenuItemDb, so it is assigned after
        // construction.
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  @Override
  protected void finalize() {
    // The statement is returned to Room only when this object is garbage-collected, not when
    // observers detach.
    statement.release();
  }
}
