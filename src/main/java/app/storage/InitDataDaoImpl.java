/*
 * Implements CountRecordDao over the `init_data` table. InitDataFetchTask uses it to cache init
 * data: it clears the table, inserts one new CountRecord, and getCachedInitData reads that record
 * back through latest. Writes run in their own transactions, ended in finally, the shared DELETE
 * statement is released in finally, and nullable columns map to null fields in both directions.
 */
package app.storage;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings("unchecked")
public final class InitDataDaoImpl implements CountRecordDao {
  public final RoomDatabase __db;

  /**
   * Binds CountRecord fields into an INSERT OR ABORT, so a constraint conflict makes insert throw.
   */
  public final EntityInsertionAdapter<CountRecord> __insertionAdapterOfCountRecord;

  /**
   * One DELETE statement reused by every clear call, acquired and released each time.
   */
  public final SharedSQLiteStatement __preparedStmtOfClear;

  public InitDataDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCountRecord = new EntityInsertionAdapter<CountRecord>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so a new CountRecord gets its id from the
        // table. Any other id is inserted as given.
        return "INSERT OR ABORT INTO `init_data`(`id`,`initData`,`lastInitTime`,`ttl`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final CountRecord entity) {
        // Each field is bound to the column of the same name: id, initData, lastInitTime
        // and ttl.
        statement.bindLong(1, entity.id);
        if (entity.initData == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.initData);
        }
        if (entity.lastInitTime == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.lastInitTime);
        }
        if (entity.ttl == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.ttl);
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

  /**
   * Inserts all records in one transaction. If any insert throws, endTransaction rolls the whole
   * batch back.
   */
  @Override
  public void insert(final CountRecord... countRecords) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCountRecord.insert(countRecords);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns one row, or null on an empty table. With no ORDER BY, the row returned when several
   * exist is up to SQLite, so InitDataFetchTask keeps a single row by clearing before each insert.
   */
  @Override
  public CountRecord latest() {
    final String _sql = "SELECT * FROM init_data LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfInitData = CursorUtil.getColumnIndexOrThrow(_cursor, "initData");
      final int _cursorIndexOfLastInitTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastInitTime");
      final int _cursorIndexOfTtl = CursorUtil.getColumnIndexOrThrow(_cursor, "ttl");
      final CountRecord _result;
      if (_cursor.moveToFirst()) {
        _result = new CountRecord();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.initData = _cursor.getString(_cursorIndexOfInitData);
        // isNull is checked first so that a missing time or ttl stays null rather than being read
        // back as a number.
        if (_cursor.isNull(_cursorIndexOfLastInitTime)) {
          _result.lastInitTime = null;
        } else {
          _result.lastInitTime = _cursor.getLong(_cursorIndexOfLastInitTime);
        }
        if (_cursor.isNull(_cursorIndexOfTtl)) {
          _result.ttl = null;
        } else {
          _result.ttl = _cursor.getLong(_cursorIndexOfTtl);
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

  /**
   * Deletes every row in its own transaction, separate from any insert that follows.
   */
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
      __preparedStmtOfClear.release(_stmt);
    }
  }
}
