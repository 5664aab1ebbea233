/*
 * Implements CustomerDao on a RoomDatabase. Writes use a prepared INSERT OR REPLACE adapter and a
 * reusable DELETE statement, each run inside a transaction. Reads use a LimitOffsetDataSource that
 * pages through the table ordered by position and maps each cursor row back to an Offer. Dates
 * cross the database as nullable longs through Converters, and the promotion flag crosses it as 1
 * or 0. The column order in the insert, the bind indexes and the Offer constructor arguments must
 * all stay aligned.
 */
package com.lorlalin.core.new_arch.data.source.local;

import android.arch.paging.DataSource;
import android.arch.paging.LivePagedListProvider;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.paging.LimitOffsetDataSource;
import android.database.Cursor;

import com.lorlalin.core.new_arch.data.source.local.db.Offer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings("unchecked")
public class CustomerDao_Impl extends CustomerDao {
  private final RoomDatabase __db;

  /**
   * Builds and binds the INSERT statement for each Offer in a batch.
   */
  private final EntityInsertionAdapter __insertionAdapterOfOffer;

  /**
   * Shared DELETE statement: acquire before use and release afterwards so later calls can reuse
   * it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteOffers;

  public CustomerDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOffer = new EntityInsertionAdapter<Offer>(__db) {
      @Override
      public String createQuery() {
        // The sixteen placeholders follow the listed column order, which the bind indexes 1 to 16
        // below must match exactly.
        return "INSERT OR REPLACE INTO `offer`(`position`,`id`,`link`,`name`,`description`,`type`,`thresholdType`,`progressStep`,`progressCurrentValue`,`progressCurrentThreshold`,`earnedDate`,`expirationDate`,`timeZone`,`progressValuePercent`,`isPromotion`,`triggerList`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Offer value) {
        // Position and id are primitives and are always bound; each nullable String field is bound
        // as SQL NULL when it is null.
        stmt.bindLong(1, value.getPosition());
        stmt.bindLong(2, value.getId());
        if (value.getLink() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLink());
        }
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDescription());
        }
        if (value.getType() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getType());
        }
        if (value.getThresholdType() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getThresholdType());
        }
        if (value.getProgressStep() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getProgressStep());
        }
        if (value.getProgressCurrentValue() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getProgressCurrentValue());
        }
        if (value.getProgressCurrentThreshold() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getProgressCurrentThreshold());
        }
        final Long _tmp;
        // A null date comes back from the converter as null and is stored as NULL; otherwise the
        // timestamp is stored as a long.
        _tmp = Converters.dateToTimestamp(value.getEarnedDate());
        if (_tmp == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = Converters.dateToTimestamp(value.getExpirationDate());
        if (_tmp_1 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, _tmp_1);
        }
        if (value.getTimeZone() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getTimeZone());
        }
        // Bound into the column named progressValuePercent, although the getter uses a different
        // name.
        stmt.bindLong(14, value.getProgressCurrentValuePercent());
        final int _tmp_2;
        // SQLite has no boolean type, so true is stored as 1 and false as 0; the reader maps any
        // nonzero back to true.
        _tmp_2 = value.isPromotion() ? 1 : 0;
        stmt.bindLong(15, _tmp_2);
        if (value.getTriggerList() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getTriggerList());
        }
      }
    };
    this.__preparedStmtOfDeleteOffers = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM offer";
      }
    };
  }

  @Override
  public void insertOffers(List<Offer> offers) {
    // The whole batch runs in one transaction: if any row throws, setTransactionSuccessful is
    // skipped and endTransaction rolls back every row of the batch.
    __db.beginTransaction();
    try {
      __insertionAdapterOfOffer.insert(offers);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteOffers() {
    // The statement is acquired before the transaction and released in finally, so it returns to
    // the shared slot even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOffers.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteOffers.release(_stmt);
    }
  }

  @Override
  public DataSource.Factory<Integer, Offer> getOffers() {
    final String _sql = "SELECT * FROM offer ORDER BY position ASC";
    // The query is built once with zero bind arguments and reused by every data source this
    // factory creates.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new LivePagedListProvider<Integer, Offer>() {
      @Override
      protected LimitOffsetDataSource<Offer> createDataSource() {
        // The false flag means the paging queries are not wrapped in a transaction. The "offer"
        // table name tells the data source which table changes should invalidate it.
        return new LimitOffsetDataSource<Offer>(__db, _statement, false, "offer") {
          @Override
          protected List<Offer> convertRows(Cursor cursor) {
            // Column indexes are looked up once per page; getColumnIndexOrThrow throws if a column
            // is missing instead of returning -1.
            final int _cursorIndexOfMPosition = cursor.getColumnIndexOrThrow("position");
            final int _cursorIndexOfMId = cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfMLink = cursor.getColumnIndexOrThrow("link");
            final int _cursorIndexOfMName = cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfMDescription = cursor.getColumnIndexOrThrow("description");
            final int _cursorIndexOfMType = cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfMThresholdType = cursor.getColumnIndexOrThrow("thresholdType");
            final int _cursorIndexOfMProgressStep = cursor.getColumnIndexOrThrow("progressStep");
            final int _cursorIndexOfMProgressCurrentValue = cursor.getColumnIndexOrThrow("progressCurrentValue");
            final int _cursorIndexOfMProgressCurrentThreshold = cursor.getColumnIndexOrThrow("progressCurrentThreshold");
            final int _cursorIndexOfMEarnedDate = cursor.getColumnIndexOrThrow("earnedDate");
            final int _cursorIndexOfMExpirationDate = cursor.getColumnIndexOrThrow("expirationDate");
            final int _cursorIndexOfMTimeZone = cursor.getColumnIndexOrThrow("timeZone");
            final int _cursorIndexOfMProgressCurrentValuePercent = cursor.getColumnIndexOrThrow("progressValuePercent");
            final int _cursorIndexOfMIsPromotion = cursor.getColumnIndexOrThrow("isPromotion");
            final int _cursorIndexOfMTriggerList = cursor.getColumnIndexOrThrow("triggerList");
            // Sized to the page's row count; moveToNext starts before the first row, so every row
            // is visited once.
            final List<Offer> _res = new ArrayList<Offer>(cursor.getCount());
            while(cursor.moveToNext()) {
              final int _tmpMPosition;
              // Position and id are bound as longs on insert but read back with getInt.
              _tmpMPosition = cursor.getInt(_cursorIndexOfMPosition);
              final int _tmpMId;
              _tmpMId = cursor.getInt(_cursorIndexOfMId);
              final String _tmpMLink;
              _tmpMLink = cursor.getString(_cursorIndexOfMLink);
              final String _tmpMName;
              _tmpMName = cursor.getString(_cursorIndexOfMName);
              final String _tmpMDescription;
              _tmpMDescription = cursor.getString(_cursorIndexOfMDescription);
              final String _tmpMType;
              _tmpMType = cursor.getString(_cursorIndexOfMType);
              final String _tmpMThresholdType;
              _tmpMThresholdType = cursor.getString(_cursorIndexOfMThresholdType);
              final String _tmpMProgressStep;
              _tmpMProgressStep = cursor.getString(_cursorIndexOfMProgressStep);
              final String _tmpMProgressCurrentValue;
              _tmpMProgressCurrentValue = cursor.getString(_cursorIndexOfMProgressCurrentValue);
              final String _tmpMProgressCurrentThreshold;
              _tmpMProgressCurrentThreshold = cursor.getString(_cursorIndexOfMProgressCurrentThreshold);
              final Date _tmpMEarnedDate;
              final Long _tmp;
              // NULL columns are turned into a null Long first, so Converters.fromTimestamp
              // receives null rather than 0 for a missing date.
              if (cursor.isNull(_cursorIndexOfMEarnedDate)) {
                _tmp = null;
              } else {
                _tmp = cursor.getLong(_cursorIndexOfMEarnedDate);
              }
              _tmpMEarnedDate = Converters.fromTimestamp(_tmp);
              final Date _tmpMExpirationDate;
              final Long _tmp_1;
              if (cursor.isNull(_cursorIndexOfMExpirationDate)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = cursor.getLong(_cursorIndexOfMExpirationDate);
              }
              _tmpMExpirationDate = Converters.fromTimestamp(_tmp_1);
              final String _tmpMTimeZone;
              _tmpMTimeZone = cursor.getString(_cursorIndexOfMTimeZone);
              final int _tmpMProgressCurrentValuePercent;
              _tmpMProgressCurrentValuePercent = cursor.getInt(_cursorIndexOfMProgressCurrentValuePercent);
              final boolean _tmpMIsPromotion;
              final int _tmp_2;
              _tmp_2 = cursor.getInt(_cursorIndexOfMIsPromotion);
              // Reverses the 1 or 0 encoding: 0 becomes false, and any other value becomes true.
              _tmpMIsPromotion = _tmp_2 != 0;
              final String _tmpMTriggerList;
              _tmpMTriggerList = cursor.getString(_cursorIndexOfMTriggerList);
              final Offer _item;
              // The arguments follow the same field order as the insert bindings; reordering the
              // Offer constructor parameters would silently swap fields of the same type.
              _item = new Offer(_tmpMPosition,_tmpMId,_tmpMLink,_tmpMName,_tmpMDescription,_tmpMType,_tmpMThresholdType,_tmpMProgressStep,_tmpMProgressCurrentValue,_tmpMProgressCurrentThreshold,_tmpMEarnedDate,_tmpMExpirationDate,_tmpMTimeZone,_tmpMProgressCurrentValuePercent,_tmpMIsPromotion,_tmpMTriggerList);
              _res.add(_item);
            }
            return _res;
          }
        };
      }
    };
  }
}
