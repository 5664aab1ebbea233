/*
 * Exposes the rows of a menu item query as a list of MenuItemDb that recomputes whenever the
 * menuItem table changes. On first use, compute() registers a MenuItemsByGroupObserver. It then
 * maps each cursor row to one item in query order and closes the cursor whether or not mapping
 * succeeds. Unlike the group-and-items query, it opens no transaction and fetches no related rows.
 * The query statement is released only in finalize().
 */
package com.lorlalin.core.new_arch.data.source.local;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.lorlalin.core.new_arch.data.source.local.db.MenuItemDb;

import java.util.ArrayList;
import java.util.List;

class MenuItemsByGroupLiveData extends ComputableLiveData<List<MenuItemDb>> {
  /**
   * Created on the first compute() and held here because the tracker keeps observers only weakly.
   */
  private InvalidationTracker.Observer _observer;

  MenuItemsByGroupLiveData(MenuDao_Impl menuDao_Impl, RoomSQLiteQuery roomSQLiteQuery) {
    this.dao = menuDao_Impl;
    this.statement = roomSQLiteQuery;
  }

  final RoomSQLiteQuery statement;

  final MenuDao_Impl dao;

  @Override
  protected List<MenuItemDb> compute() {
    if(_observer == null) {
      // Only menuItem is watched, so changes to other tables do not refresh this list.
      _observer = new MenuItemsByGroupObserver(this, "menuItem");
      dao.__db.getInvalidationTracker().addWeakObserver(_observer);
    }
    final Cursor _cursor = dao.__db.query(statement);
    try {
      // Column indexes are looked up once per compute. A missing column makes
      // getColumnIndexOrThrow throw before any row is read.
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
      // Sized from the row count; an empty cursor yields an empty list rather than null.
      final List<MenuItemDb> _result = new ArrayList<MenuItemDb>(_cursor.getCount());
      while(_cursor.moveToNext()) {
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
        // Any nonzero stored value means true, so 1 or 2 both give true and only 0 gives false.
        _tmpMIsCustomizable = _tmp != 0;
        final String _tmpMYouTubeVideoId;
        _tmpMYouTubeVideoId = _cursor.getString(_cursorIndexOfMYouTubeVideoId);
        final int _tmpMMaxOrderItemQuantity;
        _tmpMMaxOrderItemQuantity = _cursor.getInt(_cursorIndexOfMMaxOrderItemQuantity);
        final Integer _tmpMPrepTimeInMinutes;
        // Checked for null so an unset preparation time stays null in the item rather than
        // becoming a number.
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
        final MenuItemDb _item;
        // The group id is passed second, right after externalId, although it is read last. id is
        // not a constructor argument and is set afterwards.
        _item = new MenuItemDb(_tmpMExternalId,_tmpMMenuItemGroupId,_tmpMSequence,_tmpMName,_tmpMDescription,_tmpMIsCustomizable,_tmpMYouTubeVideoId,_tmpMMaxOrderItemQuantity,_tmpMPrepTimeInMinutes,_tmpMIsDailySpecial,_tmpMExpiryDatetime);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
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
    // Releases the Room query when this object is garbage collected, so it must not be released
    // elsewhere while compute() can still run.
    statement.release();
  }
}
