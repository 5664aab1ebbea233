/*
 * Maps each row of a bound query to a MenuItemMembershipDb and exposes the list as live data. On
 * the first compute, a weak observer for menuItemMembership is added to the database's tracker.
 * Any change to that table calls invalidate, which leads to another compute over the same
 * statement. The statement stays held until finalize releases it.
 */
package com.lorlalin.core.new_arch.data.source.local;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.lorlalin.core.new_arch.data.source.local.db.MenuItemMembershipDb;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Live list of MenuItemMembershipDb rows, recomputed whenever menuItemMembership changes.
 */
class MenuItemMenuItemMembershipByIdLiveData extends ComputableLiveData<List<MenuItemMembershipDb>> {
  /**
   * Kept here because the tracker holds the observer only weakly.
   */
  private InvalidationTracker.Observer _observer;

  final RoomSQLiteQuery statement;

  final MenuDao_Impl menuDao;

  MenuItemMenuItemMembershipByIdLiveData(MenuDao_Impl menuDao, RoomSQLiteQuery statement) {
    super();
    this.menuDao = menuDao;
    this.statement = statement;
  }

  @Override
  protected List<MenuItemMembershipDb> compute() {
    // Registered on the first compute only.
    if (_observer == null) {
      // The anonymous observer calls the outer invalidate and does not look at the set of changed
      // tables.
      _observer = new InvalidationTracker.Observer("menuItemMembership") {
        @Override
        public void onInvalidated(@NonNull Set<String> tables) {
          invalidate();
        }
      };
      menuDao.__db.getInvalidationTracker().addWeakObserver(_observer);
    }
    final Cursor _cursor = menuDao.__db.query(statement);
    try {
      // A column name missing from the query throws here, before any row is read.
      final int _cursorIndexOfMMenuItemOptionGroupId = _cursor.getColumnIndexOrThrow("menuItemOptionGroupId");
      final int _cursorIndexOfMSequence = _cursor.getColumnIndexOrThrow("sequence");
      final int _cursorIndexOfMMenuItemId = _cursor.getColumnIndexOrThrow("menuItemId");
      // An empty result yields an empty list rather than null.
      final List<MenuItemMembershipDb> _result = new ArrayList<MenuItemMembershipDb>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MenuItemMembershipDb _item;
        final int _tmpMMenuItemOptionGroupId;
        // All three columns are read with getInt and have no null check, unlike the nullable
        // calCount column in the price query.
        _tmpMMenuItemOptionGroupId = _cursor.getInt(_cursorIndexOfMMenuItemOptionGroupId);
        final int _tmpMSequence;
        _tmpMSequence = _cursor.getInt(_cursorIndexOfMSequence);
        final int _tmpMMenuItemId;
        _tmpMMenuItemId = _cursor.getInt(_cursorIndexOfMMenuItemId);
        // The constructor order is option group id, menuItemId, sequence, which differs from the
        // column order.
        _item = new MenuItemMembershipDb(_tmpMMenuItemOptionGroupId,_tmpMMenuItemId,_tmpMSequence);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed on both the return path and the exception path.
      _cursor.close();
    }
  }

  @Override
  protected void finalize() {
    statement.release();
  }
}
