/*
 * Reads price rows from a bound query into MenuItemPriceDb objects and exposes the list as live
 * data. compute registers a weak observer on menuItemPrice the first time it runs, and each change
 * to that table calls invalidate so the query runs again. Each row is built through the
 * constructor and then completed with setMenuId. The statement is held for reuse across recomputes
 * and released in finalize.
 */
package com.lorlalin.core.new_arch.data.source.local;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.lorlalin.core.new_arch.data.source.local.db.MenuItemPriceDb;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Live list of MenuItemPriceDb rows, recomputed whenever menuItemPrice changes.
 */
class MenuItemPriceByIdLiveData extends ComputableLiveData<List<MenuItemPriceDb>> {
  /**
   * Kept here because the tracker holds the observer only weakly.
   */
  private InvalidationTracker.Observer _observer;

  final RoomSQLiteQuery statement;

  final MenuDao_Impl menuDao;

  MenuItemPriceByIdLiveData(MenuDao_Impl menuDao, RoomSQLiteQuery statement) {
    super();
    this.menuDao = menuDao;
    this.statement = statement;
  }

  @Override
  protected List<MenuItemPriceDb> compute() {
    // Registered on the first compute only, so no duplicate observers are added.
    if (_observer == null) {
      // Only menuItemPrice is watched, so changes in other tables leave the list as it is.
      _observer = new InvalidationTracker.Observer("menuItemPrice") {
        @Override
        public void onInvalidated(@NonNull Set<String> tables) {
          invalidate();
        }
      };
      menuDao.__db.getInvalidationTracker().addWeakObserver(_observer);
    }
    final Cursor _cursor = menuDao.__db.query(statement);
    try {
      // The six columns are resolved by name once per compute, not once per row. A missing column
      // throws before the loop starts.
      final int _cursorIndexOfMId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfMAmount = _cursor.getColumnIndexOrThrow("amount");
      final int _cursorIndexOfMCalCount = _cursor.getColumnIndexOrThrow("calCount");
      final int _cursorIndexOfMSize = _cursor.getColumnIndexOrThrow("size");
      final int _cursorIndexOfMMenuItemId = _cursor.getColumnIndexOrThrow("menuItemId");
      final int _cursorIndexOfMMenuId = _cursor.getColumnIndexOrThrow("menuId");
      final List<MenuItemPriceDb> _result = new ArrayList<MenuItemPriceDb>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MenuItemPriceDb _item;
        final int _tmpMId;
        _tmpMId = _cursor.getInt(_cursorIndexOfMId);
        final double _tmpMAmount;
        // amount is the only floating-point value and is passed to the constructor as a double.
        _tmpMAmount = _cursor.getDouble(_cursorIndexOfMAmount);
        final Integer _tmpMCalCount;
        // calCount may be NULL. It is checked first because getInt cannot return null.
        if (_cursor.isNull(_cursorIndexOfMCalCount)) {
          _tmpMCalCount = null;
        } else {
          _tmpMCalCount = _cursor.getInt(_cursorIndexOfMCalCount);
        }
        final String _tmpMSize;
        // size is read as a string with no conversion.
        _tmpMSize = _cursor.getString(_cursorIndexOfMSize);
        final int _tmpMMenuItemId;
        _tmpMMenuItemId = _cursor.getInt(_cursorIndexOfMMenuItemId);
        // menuId is not a constructor argument, so it is set after construction.
        _item = new MenuItemPriceDb(_tmpMId,_tmpMMenuItemId,_tmpMAmount,_tmpMCalCount,_tmpMSize);
        final int _tmpMMenuId;
        _tmpMMenuId = _cursor.getInt(_cursorIndexOfMMenuId);
        // The constructor takes no menuId, so without this call the item would not carry the row's
        // menuId.
        _item.setMenuId(_tmpMMenuId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed in finally whether the mapping finishes or throws.
      _cursor.close();
    }
  }

  @Override
  protected void finalize() {
    statement.release();
  }
}
