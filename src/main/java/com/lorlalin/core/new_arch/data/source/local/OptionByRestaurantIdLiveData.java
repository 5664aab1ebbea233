/*
 * Exposes menu item options from a query as a list of MenuItemOptionDb that recomputes when the
 * menuItemOption, menu or registrationData table changes. On first use, compute() registers an
 * OptionByRestaurantIdObserver. It then maps each cursor row to one option and closes the cursor
 * in a finally block. The statement is released only in finalize().
 */
package com.lorlalin.core.new_arch.data.source.local;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.lorlalin.core.new_arch.data.source.local.db.MenuItemOptionDb;

import java.util.ArrayList;
import java.util.List;

class OptionByRestaurantIdLiveData extends ComputableLiveData<List<MenuItemOptionDb>> {
  private InvalidationTracker.Observer _observer;

  OptionByRestaurantIdLiveData(MenuDao_Impl menuDao_Impl, RoomSQLiteQuery roomSQLiteQuery) {
    this.dao = menuDao_Impl;
    this.statement = roomSQLiteQuery;
  }

  final RoomSQLiteQuery statement;

  final MenuDao_Impl dao;

  @Override
  protected List<MenuItemOptionDb> compute() {
    if(_observer == null) {
      // A change to any of the three tables invalidates the list, so edits to menu or
      // registrationData rows also trigger a new query.
      _observer = new OptionByRestaurantIdObserver(this, "menuItemOption", "menu", "registrationData");
      dao.__db.getInvalidationTracker().addWeakObserver(_observer);
    }
    final Cursor _cursor = dao.__db.query(statement);
    try {
      final int _cursorIndexOfMId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfMName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfMAmount = _cursor.getColumnIndexOrThrow("amount");
      final int _cursorIndexOfMCalCount = _cursor.getColumnIndexOrThrow("calCount");
      final int _cursorIndexOfMSize = _cursor.getColumnIndexOrThrow("size");
      final int _cursorIndexOfMPriceId = _cursor.getColumnIndexOrThrow("priceId");
      final int _cursorIndexOfMMenuItemOptionGroupId = _cursor.getColumnIndexOrThrow("menuItemOptionGroupId");
      final int _cursorIndexOfMMenuId = _cursor.getColumnIndexOrThrow("menuId");
      final List<MenuItemOptionDb> _result = new ArrayList<MenuItemOptionDb>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final int _tmpMId;
        _tmpMId = _cursor.getInt(_cursorIndexOfMId);
        final String _tmpMName;
        _tmpMName = _cursor.getString(_cursorIndexOfMName);
        final double _tmpMAmount;
        // amount is read as a double, so a stored value such as 4.5 keeps its fraction.
        _tmpMAmount = _cursor.getDouble(_cursorIndexOfMAmount);
        final Integer _tmpMCalCount;
        // calCount and, below, menuItemOptionGroupId are checked for null, so an absent value
        // stays null in the option instead of becoming a number.
        if (_cursor.isNull(_cursorIndexOfMCalCount)) {
          _tmpMCalCount = null;
        } else {
          _tmpMCalCount = _cursor.getInt(_cursorIndexOfMCalCount);
        }
        final String _tmpMSize;
        _tmpMSize = _cursor.getString(_cursorIndexOfMSize);
        final int _tmpMPriceId;
        _tmpMPriceId = _cursor.getInt(_cursorIndexOfMPriceId);
        final Integer _tmpMMenuItemOptionGroupId;
        if (_cursor.isNull(_cursorIndexOfMMenuItemOptionGroupId)) {
          _tmpMMenuItemOptionGroupId = null;
        } else {
          _tmpMMenuItemOptionGroupId = _cursor.getInt(_cursorIndexOfMMenuItemOptionGroupId);
        }
        final MenuItemOptionDb _item;
        _item = new MenuItemOptionDb(_tmpMId,_tmpMName,_tmpMAmount,_tmpMCalCount,_tmpMSize,_tmpMPriceId,_tmpMMenuItemOptionGroupId);
        final int _tmpMMenuId;
        _tmpMMenuId = _cursor.getInt(_cursorIndexOfMMenuId);
        // menuId is not a constructor argument, so it is set on the option after construction.
        _item.setMenuId(_tmpMMenuId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  @Override
  protected void finalize() {
    // Releases the Room query when this object is garbage collected; it must not be released
    // elsewhere while compute() can still run.
    statement.release();
  }
}
