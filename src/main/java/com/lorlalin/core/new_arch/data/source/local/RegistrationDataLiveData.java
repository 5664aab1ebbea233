/*
 * Keeps a live list of RegistrationDataDb rows from the registration query. The first compute()
 * hooks a RegistrationDataObserver onto the registrationData table so each write there invalidates
 * this ComputableLiveData and reruns the query. Rows are mapped by column name, with the timestamp
 * passed through Converters into a Date and the integer fullCached column turned into a boolean.
 */
package com.lorlalin.core.new_arch.data.source.local;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.lorlalin.core.new_arch.data.source.local.db.RegistrationDataDb;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class RegistrationDataLiveData extends ComputableLiveData<List<RegistrationDataDb>> {
        private InvalidationTracker.Observer _observer;
final RoomSQLiteQuery statement;
final MenuDao_Impl menuDao;
RegistrationDataLiveData(MenuDao_Impl menuDao, RoomSQLiteQuery statement) {
        this.menuDao = menuDao;
        this.statement = statement;
        }
@Override
protected List<RegistrationDataDb> compute() {
        if (_observer == null) {
        _observer = new RegistrationDataObserver(this, "registrationData");
        menuDao.__db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = menuDao.__db.query(statement);
        try {
final int _cursorIndexOfMMenuId = _cursor.getColumnIndexOrThrow("menuId");
final int _cursorIndexOfMRestaurantId = _cursor.getColumnIndexOrThrow("restaurantId");
final int _cursorIndexOfMTimeStamp = _cursor.getColumnIndexOrThrow("timeStamp");
final int _cursorIndexOfMFullCached = _cursor.getColumnIndexOrThrow("fullCached");
final List<RegistrationDataDb> _result = new ArrayList<RegistrationDataDb>(_cursor.getCount());
while(_cursor.moveToNext()) {
final RegistrationDataDb _item;
final int _tmpMMenuId;
_tmpMMenuId = _cursor.getInt(_cursorIndexOfMMenuId);
final int _tmpMRestaurantId;
_tmpMRestaurantId = _cursor.getInt(_cursorIndexOfMRestaurantId);
final Date _tmpMTimeStamp;
final Long _tmp;
// NULL is checked first so a missing timestamp reaches Converters.fromTimestamp as null instead of
// as a number read from an empty column.
if (_cursor.isNull(_cursorIndexOfMTimeStamp)) {
        _tmp = null;
        } else {
        _tmp = _cursor.getLong(_cursorIndexOfMTimeStamp);
        }
        _tmpMTimeStamp = Converters.fromTimestamp(_tmp);
final boolean _tmpMFullCached;
final int _tmp_1;
_tmp_1 = _cursor.getInt(_cursorIndexOfMFullCached);
// Any non-zero value is true: 0 gives false, while 1 or 2 give true.
_tmpMFullCached = _tmp_1 != 0;
// restaurantId comes before menuId here, the reverse of the order in which the columns were read.
_item = new RegistrationDataDb(_tmpMRestaurantId,_tmpMMenuId,_tmpMTimeStamp,_tmpMFullCached);
_result.add(_item);
        }
        return _result;
        } finally {
        _cursor.close();
        }
        }

@Override
protected void finalize() {
        statement.release();
        }
}
