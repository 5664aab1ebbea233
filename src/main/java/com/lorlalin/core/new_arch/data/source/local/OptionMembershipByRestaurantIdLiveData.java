/*
 * Exposes option-to-option-group membership rows as a list that recomputes when the
 * optionOptionGroupMembership, menu or registrationData table changes. On first use, compute()
 * registers an OptionMembershipByRestaurantIdObserver. It then maps each row to one
 * MenuItemOptionOptionGroupMembershipDb and closes the cursor in a finally block. The statement is
 * released only in finalize().
 */
package com.lorlalin.core.new_arch.data.source.local;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.lorlalin.core.new_arch.data.source.local.db.MenuItemOptionOptionGroupMembershipDb;

import java.util.ArrayList;
import java.util.List;

class OptionMembershipByRestaurantIdLiveData extends ComputableLiveData<List<MenuItemOptionOptionGroupMembershipDb>> {
  private InvalidationTracker.Observer _observer;

  OptionMembershipByRestaurantIdLiveData(MenuDao_Impl menuDao_Impl, RoomSQLiteQuery roomSQLiteQuery) {
    this.dao = menuDao_Impl;
    this.statement = roomSQLiteQuery;
  }

  final RoomSQLiteQuery statement;

  final MenuDao_Impl dao;

  @Override
  protected List<MenuItemOptionOptionGroupMembershipDb> compute() {
    if(_observer == null) {
      // All three tables are watched, so a change to any of them triggers invalidate() and a fresh
      // query.
      _observer = new OptionMembershipByRestaurantIdObserver(this, "optionOptionGroupMembership", "menu", "registrationData");
      dao.__db.getInvalidationTracker().addWeakObserver(_observer);
    }
    final Cursor _cursor = dao.__db.query(statement);
    try {
      final int _cursorIndexOfMParentOptionId = _cursor.getColumnIndexOrThrow("parentOptionId");
      // The child group id is read from the column named childGroupId.
      final int _cursorIndexOfMChildMenuItemOptionGroupId = _cursor.getColumnIndexOrThrow("childGroupId");
      final int _cursorIndexOfMSequence = _cursor.getColumnIndexOrThrow("sequence");
      final int _cursorIndexOfMMenuId = _cursor.getColumnIndexOrThrow("menuId");
      final int _cursorIndexOfMId = _cursor.getColumnIndexOrThrow("id");
      final List<MenuItemOptionOptionGroupMembershipDb> _result = new ArrayList<MenuItemOptionOptionGroupMembershipDb>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final int _tmpMParentOptionId;
        _tmpMParentOptionId = _cursor.getInt(_cursorIndexOfMParentOptionId);
        final int _tmpMChildMenuItemOptionGroupId;
        _tmpMChildMenuItemOptionGroupId = _cursor.getInt(_cursorIndexOfMChildMenuItemOptionGroupId);
        final int _tmpMSequence;
        _tmpMSequence = _cursor.getInt(_cursorIndexOfMSequence);
        final MenuItemOptionOptionGroupMembershipDb _item;
        // Only the parent option, child group and sequence go through the constructor; menuId and
        // id are set afterwards through setters.
        _item = new MenuItemOptionOptionGroupMembershipDb(_tmpMParentOptionId,_tmpMChildMenuItemOptionGroupId,_tmpMSequence);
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
      _cursor.close();
    }
  }

  @Override
  protected void finalize() {
    // Releases the Room query when this object is garbage collected, so no other code may release
    // it while compute() can still run.
    statement.release();
  }
}
