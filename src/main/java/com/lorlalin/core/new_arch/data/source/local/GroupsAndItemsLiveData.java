/*
 * Exposes menu item groups, each paired with a list of its items, as LiveData that recomputes when
 * the menuItem or menuItemGroup table changes. On first use, compute() registers a
 * GroupsAndItemsObserver. Then, in one transaction, it turns each query row into a result and
 * collects one item list per group id in a map. That map is passed to the dao's relationship fetch
 * before commit, and the results hold those same list objects. The query statement is released
 * only in finalize().
 */
package com.lorlalin.core.new_arch.data.source.local;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;
import android.support.v4.util.ArrayMap;

import com.lorlalin.core.new_arch.data.source.local.db.MenuItemDb;
import com.lorlalin.core.new_arch.data.source.local.db.MenuItemGroupAndAllItemsDb;
import com.lorlalin.core.new_arch.data.source.local.db.MenuItemGroupDb;

import java.util.ArrayList;
import java.util.List;

class GroupsAndItemsLiveData extends ComputableLiveData<List<MenuItemGroupAndAllItemsDb>> {
  /**
   * Set on the first compute(). The tracker holds observers only weakly, so this field keeps the
   * observer alive as long as this LiveData.
   */
  private InvalidationTracker.Observer _observer;

  GroupsAndItemsLiveData(MenuDao_Impl menuDao_Impl, RoomSQLiteQuery roomSQLiteQuery) {
    this.dao = menuDao_Impl;
    this.statement = roomSQLiteQuery;
  }

  final RoomSQLiteQuery statement;

  final MenuDao_Impl dao;

  @Override
  protected List<MenuItemGroupAndAllItemsDb> compute() {
    if(_observer == null) {
      _observer = new GroupsAndItemsObserver(this, "menuItem", "menuItemGroup");
      dao.__db.getInvalidationTracker().addWeakObserver(_observer);
    }
    // The query and the relationship fetch share one transaction, so both see the same data. The
    // outer finally ends the transaction even when reading throws, after the inner finally has
    // closed the cursor.
    dao.__db.beginTransaction();
    try {
      final Cursor _cursor = dao.__db.query(statement);
      try {
        // prepare a map of the collection fields
        final ArrayMap<Long, ArrayList<MenuItemDb>> _collectionItems = new ArrayMap<Long, ArrayList<MenuItemDb>>();
        final int _cursorIndexOfMMenuId = _cursor.getColumnIndexOrThrow("menuId");
        final int _cursorIndexOfMExternalId = _cursor.getColumnIndexOrThrow("externalId");
        final int _cursorIndexOfMName = _cursor.getColumnIndexOrThrow("name");
        final int _cursorIndexOfMDescription = _cursor.getColumnIndexOrThrow("description");
        final int _cursorIndexOfMDrinkPairingsGroupId = _cursor.getColumnIndexOrThrow("drinkPairingsGroupId");
        final int _cursorIndexOfMFoodPairingsGroupId = _cursor.getColumnIndexOrThrow("foodPairingsGroupId");
        final int _cursorIndexOfMSidePairingsGroupId = _cursor.getColumnIndexOrThrow("sidePairingsGroupId");
        final int _cursorIndexOfMDontDisplayFlag = _cursor.getColumnIndexOrThrow("dontDisplayFlag");
        final int _cursorIndexOfMSequence = _cursor.getColumnIndexOrThrow("sequence");
        final int _cursorIndexOfMId = _cursor.getColumnIndexOrThrow("id");
        final List<MenuItemGroupAndAllItemsDb> _result = new ArrayList<MenuItemGroupAndAllItemsDb>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final MenuItemGroupDb _tmpMMenuItemGroup;
          // A group is built only if at least one of the ten columns is non-null; a row where all
          // ten are null gets a null group.
          if (! (_cursor.isNull(_cursorIndexOfMMenuId)
              && _cursor.isNull(_cursorIndexOfMExternalId)
              && _cursor.isNull(_cursorIndexOfMName)
              && _cursor.isNull(_cursorIndexOfMDescription)
              && _cursor.isNull(_cursorIndexOfMDrinkPairingsGroupId)
              && _cursor.isNull(_cursorIndexOfMFoodPairingsGroupId)
              && _cursor.isNull(_cursorIndexOfMSidePairingsGroupId)
              && _cursor.isNull(_cursorIndexOfMDontDisplayFlag)
              && _cursor.isNull(_cursorIndexOfMSequence)
              && _cursor.isNull(_cursorIndexOfMId))) {
            final int _tmpMMenuId;
            _tmpMMenuId = _cursor.getInt(_cursorIndexOfMMenuId);
            final int _tmpMExternalId;
            _tmpMExternalId = _cursor.getInt(_cursorIndexOfMExternalId);
            final String _tmpMName;
            _tmpMName = _cursor.getString(_cursorIndexOfMName);
            final String _tmpMDescription;
            _tmpMDescription = _cursor.getString(_cursorIndexOfMDescription);
            final int _tmpMDrinkPairingsGroupId;
            _tmpMDrinkPairingsGroupId = _cursor.getInt(_cursorIndexOfMDrinkPairingsGroupId);
            final int _tmpMFoodPairingsGroupId;
            _tmpMFoodPairingsGroupId = _cursor.getInt(_cursorIndexOfMFoodPairingsGroupId);
            final int _tmpMSidePairingsGroupId;
            _tmpMSidePairingsGroupId = _cursor.getInt(_cursorIndexOfMSidePairingsGroupId);
            final boolean _tmpMDontDisplayFlag;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfMDontDisplayFlag);
            _tmpMDontDisplayFlag = _tmp != 0;
            final int _tmpMSequence;
            _tmpMSequence = _cursor.getInt(_cursorIndexOfMSequence);
            // externalId is passed before menuId here, the reverse of the order they are read. id
            // is not a constructor argument and is set separately below.
            _tmpMMenuItemGroup = new MenuItemGroupDb(_tmpMExternalId,_tmpMMenuId,_tmpMName,_tmpMDescription,_tmpMDrinkPairingsGroupId,_tmpMFoodPairingsGroupId,_tmpMSidePairingsGroupId,_tmpMDontDisplayFlag,_tmpMSequence);
            final int _tmpMId;
            _tmpMId = _cursor.getInt(_cursorIndexOfMId);
            _tmpMMenuItemGroup.setId(_tmpMId);
          }  else  {
            _tmpMMenuItemGroup = null;
          }
          final MenuItemGroupAndAllItemsDb _item;
          _item = new MenuItemGroupAndAllItemsDb();
          ArrayList<MenuItemDb> _tmpItems;
          // When id is null, no list is attached to the result. Example: two rows with id 7 both
          // get the same ArrayList, created for the first row and found in the map for the second.
          if (!_cursor.isNull(_cursorIndexOfMId)) {
              final Long _tmpKey;
              _tmpKey = _cursor.getLong(_cursorIndexOfMId);
              _tmpItems = _collectionItems.get(_tmpKey);
              if (_tmpItems ==  null) {
                  _tmpItems = new ArrayList<MenuItemDb>();
                  _collectionItems.put(_tmpKey, _tmpItems);
              }
              _item.items = _tmpItems;
          }
          _item.mMenuItemGroup = _tmpMMenuItemGroup;
          _result.add(_item);
        }
        // Runs after all rows are read, still inside the transaction. Whatever this call adds to
        // the map's lists appears in the matching results, since each result holds the same list
        // object.
        dao.__fetchRelationshipmenuItemAscomLorlalinCoreNewArchDataSourceLocalDbMenuItemDb(_collectionItems);
        // Reached only if mapping and fetch both finish. An exception skips it, so
        // endTransaction() ends the transaction without success.
        dao.__db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
      }
    } finally {
      dao.__db.endTransaction();
    }
  }

  @Override
  protected void finalize() {
    // Releases the Room query when this object is garbage collected, so the statement must not be
    // released elsewhere while compute() can still run.
    statement.release();
  }
}
