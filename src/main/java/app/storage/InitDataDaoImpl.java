package app.storage;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Room access to the init_data table. InitDataFetchTask keeps at most one row here by clearing
 * before each insert.
 */
@SuppressWarnings("unchecked")
public final class InitDataDaoImpl implements CountRecordDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<CountRecord> __insertionAdapterOfCountRecord;

  public final SharedSQLiteStatement __preparedStmtOfClear;

  public InitDataDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCountRecord = new EntityInsertionAdapter<CountRecord>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a count of 0 into NULL for id, so a new CountRecord gets its id from the
        // table. Any other count is inserted as given.
        return "INSERT OR ABORT INTO `init_data`(`id`,`initData`,`lastInitTime`,`ttl`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final CountRecord entity) {
        // Field-to-column mapping: count is id, label is initData, startedAt is lastInitTime,
        // endedAt is ttl.
        statement.bindLong(1, entity.count);
        if (entity.label == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.label);
        }
        if (entity.startedAt == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.startedAt);
        }
        if (entity.endedAt == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.endedAt);
        }
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM init_data";
        return _query;
      }
    };
  }

  @Override
  public void insert(final CountRecord... countRecords) {
    __db.assertNotSuspendingTransaction();
    // All records go in one transaction, so one failed insert rolls back the whole batch.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCountRecord.insert(countRecords);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public CountRecord latest() {
    // There is no ORDER BY, so the result is only well defined while the table holds a single row.
    final String _sql = "SELECT * FROM init_data LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "initData");
      final int _cursorIndexOfStartedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastInitTime");
      final int _cursorIndexOfEndedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "ttl");
      final CountRecord _result;
      // An empty table gives null, not an empty record.
      if (_cursor.moveToFirst()) {
        _result = new CountRecord();
        _result.count = _cursor.getInt(_cursorIndexOfCount);
        _result.label = _cursor.getString(_cursorIndexOfLabel);
        if (_cursor.isNull(_cursorIndexOfStartedAt)) {
          _result.startedAt = null;
        } else {
          _result.startedAt = _cursor.getLong(_cursorIndexOfStartedAt);
        }
        if (_cursor.isNull(_cursorIndexOfEndedAt)) {
          _result.endedAt = null;
        } else {
          _result.endedAt = _cursor.getLong(_cursorIndexOfEndedAt);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The shared statement is released only after the transaction ends, so it can be reused by
      // the next call.
      __preparedStmtOfClear.release(_stmt);
    }
  }
}
