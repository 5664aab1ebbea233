/*
 * Turns the nutrition-fact query into a self-refreshing list of NutritionFactDb. On its first
 * compute() it registers a NutritionFactObserver for the nutritionFact table with Room's
 * InvalidationTracker; each later write to that table invalidates this ComputableLiveData, and
 * compute() runs the same statement again on menuDao's database. Every run maps rows by column
 * name and closes the cursor in finally.
 */
package com.lorlalin.core.new_arch.data.source.local;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.lorlalin.core.new_arch.data.source.local.db.NutritionFactDb;

import java.util.ArrayList;
import java.util.List;

class NutritionFactLiveData extends ComputableLiveData<List<NutritionFactDb>>{
        /**
         * Held here so the observer, registered weakly, is not collected while this LiveData is in
         * use.
         */
        private InvalidationTracker.Observer _observer;
final RoomSQLiteQuery statement;
final MenuDao_Impl menuDao;
NutritionFactLiveData(MenuDao_Impl menuDao, RoomSQLiteQuery statement) {
        this.menuDao = menuDao;
        this.statement = statement;
        }
@Override
protected List<NutritionFactDb> compute() {
        if (_observer == null) {
        _observer = new NutritionFactObserver(this, "nutritionFact");
        menuDao.__db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = menuDao.__db.query(statement);
        try {
            final int _cursorIndexOfMId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfMDecimalAmount = _cursor.getColumnIndexOrThrow("decimalAmount");
            final int _cursorIndexOfMLabel = _cursor.getColumnIndexOrThrow("label");
            final int _cursorIndexOfMMenuItemId = _cursor.getColumnIndexOrThrow("menuItemId");
            final List<NutritionFactDb> _result = new ArrayList<NutritionFactDb>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final NutritionFactDb _item;
                final int _tmpMId;
                _tmpMId = _cursor.getInt(_cursorIndexOfMId);
                final double _tmpMDecimalAmount;
                // decimalAmount is read as a double, so fractional amounts such as 2.5 keep their
                // fraction.
                _tmpMDecimalAmount = _cursor.getDouble(_cursorIndexOfMDecimalAmount);
                final String _tmpMLabel;
                _tmpMLabel = _cursor.getString(_cursorIndexOfMLabel);
                final int _tmpMMenuItemId;
                _tmpMMenuItemId = _cursor.getInt(_cursorIndexOfMMenuItemId);
                // The constructor takes menuItemId second, ahead of the amount and label, which
                // differs from the column read order.
                _item = new NutritionFactDb(_tmpMId,_tmpMMenuItemId,_tmpMDecimalAmount,_tmpMLabel);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
        }
    }

    @Override
    protected void finalize() {
        // Releases the reused statement to Room's pool only at collection.
        statement.release();
    }

}
