/*
 * Builds a live list of MenuItemPriceMembershipDb from a bound query. The first compute adds a
 * weak observer for menuItemPriceMembership. Every change to that table invalidates the live data,
 * and the next compute runs the same statement again. Each row is created from the option group
 * id, price id and sequence, then filled in with three setters. The statement is kept for these
 * repeated runs and released only in finalize.
 */
package com.lorlalin.core.new_arch.data.source.local;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.lorlalin.core.new_arch.data.source.local.db.MenuItemPriceMembershipDb;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Live list of MenuItemPriceMembershipDb rows, recomputed whenever menuItemPriceMembership
 * changes.
 */
class MenuItemPriceMembershipByIdLiveData extends ComputableLiveData<List<MenuItemPriceMembershipDb>> {
  /**
   * Kept here because the tracker holds the observer only weakly.
   */
  private InvalidationTracker.Observer _observer;

  final RoomSQLiteQuery statement;

  final MenuDao_Impl menuDao;

  MenuItemPriceMembershipByIdLiveData(MenuDao_Impl menuDao, RoomSQLiteQuery statement) {
    super();
    this.menuDao = menuDao;
    this.statement = statement;
  }

  @Override
  protected List<MenuItemPriceMembershipDb> compute() {
    // Registered on the first compute only, so no duplicate observers are added.
    if (_observer == null) {
      // The callback ignores which tables changed and calls the outer invalidate.
      _observer = new InvalidationTracker.Observer("menuItemPriceMembership") {
        @Override
        public void onInvalidated(@NonNull Set<String> tables) {
          invalidate();
        }
      };
      menuDao.__db.getInvalidationTracker().addWeakObserver(_observer);
    }
    final Cursor _cursor = menuDao.__db.query(statement);
    try {
      // The six column indexes are resolved once per compute. A missing column throws before any
      // row is read, and the cursor is still closed.
      final int _cursorIndexOfMMenuItemOptionGroupId = _cursor.getColumnIndexOrThrow("menuItemOptionGroupId");
      final int _cursorIndexOfMMenuItemPriceId = _cursor.getColumnIndexOrThrow("menuItemPriceId");
      final int _cursorIndexOfMSequence = _cursor.getColumnIndexOrThrow("sequence");
      final int _cursorIndexOfMMenuItemId = _cursor.getColumnIndexOrThrow("menuItemId");
      final int _cursorIndexOfMMenuId = _cursor.getColumnIndexOrThrow("menuId");
      final int _cursorIndexOfMId = _cursor.getColumnIndexOrThrow("id");
      // Presized to the row count. An empty result gives an empty list.
      final List<MenuItemPriceMembershipDb> _result = new ArrayList<MenuItemPriceMembershipDb>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MenuItemPriceMembershipDb _item;
        final int _tmpMMenuItemOptionGroupId;
        // All six values are read with getInt, with no null checks.
        _tmpMMenuItemOptionGroupId = _cursor.getInt(_cursorIndexOfMMenuItemOptionGroupId);
        final int _tmpMMenuItemPriceId;
        _tmpMMenuItemPriceId = _cursor.getInt(_cursorIndexOfMMenuItemPriceId);
        final int _tmpMSequence;
        _tmpMSequence = _cursor.getInt(_cursorIndexOfMSequence);
        // Only the first three values go through the constructor. menuItemId, menuId and id are
        // set through setters below.
        _item = new MenuItemPriceMembershipDb(_tmpMMenuItemOptionGroupId,_tmpMMenuItemPriceId,_tmpMSequence);
        final int _tmpMMenuItemId;
        _tmpMMenuItemId = _cursor.getInt(_cursorIndexOfMMenuItemId);
        // These setters fill fields the constructor does not take. Leaving one out leaves that
        // field unset from the row.
        _item.setMenuItemId(_tmpMMenuItemId);
        final int _tmpMMenuId;
        _tmpMMenuId = _cursor.getInt(_cursorIndexOfMMenuId);
        _item.setMenuId(_tmpMMenuId);
        final int _tmpMId;
        _tmpMId = _cursor.getInt(_cursorIndexOfMId);
        _item.setId(_tmpMId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing in finally releases the cursor on both normal and exceptional exits.
      _cursor.close();
    }
  }

  @Override
  protected void finalize() {
    // Releasing the statement here ties its lifetime to this object, because each invalidation
    // runs it again.
    statement.release();
  }
}
