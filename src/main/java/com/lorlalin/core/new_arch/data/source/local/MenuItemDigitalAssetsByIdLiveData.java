/*
 * Turns each row of a bound query into a MenuItemDigitalAssetDb and publishes the list through
 * ComputableLiveData. The first compute registers a weak observer on menuItemDigitalAsset. A
 * change to that table calls invalidate, which schedules another compute, so the same statement
 * runs again on every change. The statement is kept for these repeated runs and released only in
 * finalize.
 */
package com.lorlalin.core.new_arch.data.source.local;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.lorlalin.core.new_arch.data.source.local.db.MenuItemDigitalAssetDb;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Live list of MenuItemDigitalAssetDb rows, recomputed whenever menuItemDigitalAsset changes.
 */
class MenuItemDigitalAssetsByIdLiveData extends ComputableLiveData<List<MenuItemDigitalAssetDb>> {
  /**
   * Kept here because the tracker holds the observer only weakly.
   */
  private InvalidationTracker.Observer _observer;

  final RoomSQLiteQuery statement;

  final MenuDao_Impl menuDao;

  MenuItemDigitalAssetsByIdLiveData(MenuDao_Impl menuDao, RoomSQLiteQuery statement) {
    super();
    this.menuDao = menuDao;
    this.statement = statement;
  }

  @Override
  protected List<MenuItemDigitalAssetDb> compute() {
    // Registered on the first compute only.
    if (_observer == null) {
      _observer = new InvalidationTracker.Observer("menuItemDigitalAsset") {
        @Override
        public void onInvalidated(@NonNull Set<String> tables) {
          invalidate();
        }
      };
      // Registration happens inside compute, so no table change is observed before the first
      // compute has run.
      menuDao.__db.getInvalidationTracker().addWeakObserver(_observer);
    }
    final Cursor _cursor = menuDao.__db.query(statement);
    try {
      // Columns are found by name. A missing column throws here before any row is read, and the
      // finally block still closes the cursor.
      final int _cursorIndexOfMId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfMSequence = _cursor.getColumnIndexOrThrow("sequence");
      final int _cursorIndexOfMImageLink = _cursor.getColumnIndexOrThrow("imageLink");
      final int _cursorIndexOfMMenuItemId = _cursor.getColumnIndexOrThrow("menuItemId");
      // The list is presized to the row count. Zero rows give an empty list, never null.
      final List<MenuItemDigitalAssetDb> _result = new ArrayList<MenuItemDigitalAssetDb>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MenuItemDigitalAssetDb _item;
        final int _tmpMId;
        _tmpMId = _cursor.getInt(_cursorIndexOfMId);
        final int _tmpMSequence;
        _tmpMSequence = _cursor.getInt(_cursorIndexOfMSequence);
        final String _tmpMImageLink;
        _tmpMImageLink = _cursor.getString(_cursorIndexOfMImageLink);
        final int _tmpMMenuItemId;
        _tmpMMenuItemId = _cursor.getInt(_cursorIndexOfMMenuItemId);
        // The constructor order is id, menuItemId, sequence, imageLink, which is not the column
        // order above.
        _item = new MenuItemDigitalAssetDb(_tmpMId,_tmpMMenuItemId,_tmpMSequence,_tmpMImageLink);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing in finally frees the cursor whether the mapping returns or throws.
      _cursor.close();
    }
  }

  @Override
  protected void finalize() {
    statement.release();
  }
}
