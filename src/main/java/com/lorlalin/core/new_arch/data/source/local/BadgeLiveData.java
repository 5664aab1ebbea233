/*
 * Runs the badge query against menuDao's Room database and exposes its rows as a list of BadgeDb
 * through ComputableLiveData, which calls compute() off the main thread and again after each
 * invalidate(). The first compute() registers a BadgeObserver for the badge table, so any write to
 * that table triggers a fresh query. Each run reads columns by name and closes the cursor even
 * when mapping throws.
 */
package com.lorlalin.core.new_arch.data.source.local;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.lorlalin.core.new_arch.data.source.local.db.BadgeDb;

import java.util.ArrayList;
import java.util.List;

class BadgeLiveData extends ComputableLiveData<List<BadgeDb>> {
        /**
         * Strong reference that keeps the weakly registered observer alive as long as this
         * LiveData is reachable.
         */
        private InvalidationTracker.Observer _observer;
final RoomSQLiteQuery statement;
final MenuDao_Impl menuDao;
BadgeLiveData(MenuDao_Impl menuDao, RoomSQLiteQuery statement) {
        this.menuDao = menuDao;
        this.statement = statement;
        }
@Override
protected List<BadgeDb> compute() {
        if (_observer == null) {
        _observer = new BadgeObserver(this, "badge");
        menuDao.__db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = menuDao.__db.query(statement);
        try {
final int _cursorIndexOfMName = _cursor.getColumnIndexOrThrow("name");
final int _cursorIndexOfMLabel = _cursor.getColumnIndexOrThrow("label");
final int _cursorIndexOfMSequence = _cursor.getColumnIndexOrThrow("sequence");
final int _cursorIndexOfMMenuItemId = _cursor.getColumnIndexOrThrow("menuItemId");
final List<BadgeDb> _result = new ArrayList<BadgeDb>(_cursor.getCount());
while(_cursor.moveToNext()) {
final BadgeDb _item;
final String _tmpMName;
_tmpMName = _cursor.getString(_cursorIndexOfMName);
final String _tmpMLabel;
_tmpMLabel = _cursor.getString(_cursorIndexOfMLabel);
final int _tmpMSequence;
_tmpMSequence = _cursor.getInt(_cursorIndexOfMSequence);
final int _tmpMMenuItemId;
_tmpMMenuItemId = _cursor.getInt(_cursorIndexOfMMenuItemId);
_item = new BadgeDb(_tmpMMenuItemId,_tmpMName,_tmpMLabel,_tmpMSequence);
_result.add(_item);
        }
        return _result;
        } finally {
        _cursor.close();
        }
        }

@Override
protected void finalize() {
        // The statement is reused by every recompute, so it goes back to Room's pool only when
        // this object is collected.
        statement.release();
        }
}
