/*
 * Implements event storage on a Room database with explicit SQL against the events table. Inserts
 * and updates run inside a transaction that commits only when the statement finishes without
 * throwing. Reads run a query, copy each row into an EventRecord, and close the cursor and release
 * the pooled query in finally. The insertion adapter and update statement are built once in the
 * constructor and reused by every call, so the column order in their SQL must match the bind
 * indices.
 */
package app.storage;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class EventDaoImpl implements EventDao {
  public final RoomDatabase database;

  /**
   * Binds the six EventRecord fields in the column order of its INSERT, from eventName at index 1
   * to properties at index 6.
   */
  public final EntityInsertionAdapter<EventRecord> insertionAdapter;

  public final SharedSQLiteStatement updateStatement;

  public EventDaoImpl(RoomDatabase database) {
    this.database = database;
    insertionAdapter = new EntityInsertionAdapter<EventRecord>(database) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation throw, so insertAll rolls back the whole batch.
        return "INSERT OR ABORT INTO `events`(`eventName`,`count`,`first_used`,`last_used`,`timestamps`,`properties`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement statement,
          EventRecord entity) {
        // Each null field binds SQL NULL at its index instead of a value.
        if (entity.eventName == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.eventName);
        }
        if (entity.count == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, entity.count);
        }
        if (entity.firstUsed == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.firstUsed);
        }
        if (entity.lastUsed == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.lastUsed);
        }
        if (entity.timestamps == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.timestamps);
        }
        if (entity.properties == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.properties);
        }
      }
    };
    updateStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // The four SET values take indices 1 to 4 and the WHERE name takes index 5, the order
        // updateRecord binds in. first_used is never changed here, so it keeps its inserted value.
        final String _query = "UPDATE events SET count = ?, last_used = ?, timestamps = ?, properties = ? WHERE eventName = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(EventRecord... entities) {
    database.assertNotSuspendingTransaction();
    // endTransaction in finally rolls back unless setTransactionSuccessful was reached, so a
    // failed insert leaves no rows behind.
    database.beginTransaction();
    try {
      insertionAdapter.insert(entities);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public EventRecord findByEventName(String eventName) {
    final String _sql = "SELECT * FROM events where eventName = ? LIMIT 1";
    // A pooled query with one argument; it must be released in finally so it can be reused.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (eventName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, eventName);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false);
    try {
      final int _cursorIndexOfEventName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "eventName");
      final int _cursorIndexOfCount = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "count");
      final int _cursorIndexOfFirstUsed = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "first_used");
      final int _cursorIndexOfLastUsed = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "last_used");
      final int _cursorIndexOfTimestamps = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "timestamps");
      final int _cursorIndexOfProperties = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "properties");
      final EventRecord _result;
      // LIMIT 1 returns at most one row; with no match the result is null.
      if (_cursor.moveToFirst()) {
        _result = new EventRecord();
        _result.eventName = _cursor.getString(_cursorIndexOfEventName);
        // Nullable numeric columns are checked with isNull, so a NULL becomes null on the record
        // rather than a number.
        if (_cursor.isNull(_cursorIndexOfCount)) {
          _result.count = null;
        } else {
          _result.count = _cursor.getInt(_cursorIndexOfCount);
        }
        if (_cursor.isNull(_cursorIndexOfFirstUsed)) {
          _result.firstUsed = null;
        } else {
          _result.firstUsed = _cursor.getLong(_cursorIndexOfFirstUsed);
        }
        if (_cursor.isNull(_cursorIndexOfLastUsed)) {
          _result.lastUsed = null;
        } else {
          _result.lastUsed = _cursor.getLong(_cursorIndexOfLastUsed);
        }
        _result.timestamps = _cursor.getString(_cursorIndexOfTimestamps);
        _result.properties = _cursor.getString(_cursorIndexOfProperties);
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
  public List<EventRecord> findByEventNames(List<String> eventNames) {
    final StringBuilder _sb = androidx.room.util.StringUtil.newStringBuilder();
    // Builds one placeholder per name: three names give "IN (?,?,?)".
    _sb.append("SELECT * FROM events where eventName IN (");
    final int _inputSize = eventNames.size();
    androidx.room.util.StringUtil.appendPlaceholders(_sb, _inputSize);
    _sb.append(")");
    final String _sql = _sb.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binds in list order; a duplicate name binds twice, but IN still returns each matching row
    // once.
    for (String _item : eventNames) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false);
    try {
      final int _cursorIndexOfEventName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "eventName");
      final int _cursorIndexOfCount = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "count");
      final int _cursorIndexOfFirstUsed = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "first_used");
      final int _cursorIndexOfLastUsed = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "last_used");
      final int _cursorIndexOfTimestamps = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "timestamps");
      final int _cursorIndexOfProperties = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "properties");
      final List<EventRecord> _result = new ArrayList<EventRecord>(_cursor.getCount());
      // Rows come back in database order, and names with no stored row are simply absent.
      while(_cursor.moveToNext()) {
        final EventRecord _item_1;
        _item_1 = new EventRecord();
        _item_1.eventName = _cursor.getString(_cursorIndexOfEventName);
        if (_cursor.isNull(_cursorIndexOfCount)) {
          _item_1.count = null;
        } else {
          _item_1.count = _cursor.getInt(_cursorIndexOfCount);
        }
        if (_cursor.isNull(_cursorIndexOfFirstUsed)) {
          _item_1.firstUsed = null;
        } else {
          _item_1.firstUsed = _cursor.getLong(_cursorIndexOfFirstUsed);
        }
        if (_cursor.isNull(_cursorIndexOfLastUsed)) {
          _item_1.lastUsed = null;
        } else {
          _item_1.lastUsed = _cursor.getLong(_cursorIndexOfLastUsed);
        }
        _item_1.timestamps = _cursor.getString(_cursorIndexOfTimestamps);
        _item_1.properties = _cursor.getString(_cursorIndexOfProperties);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void updateRecord(String eventName, Integer count, Long lastUsed, String timestamps,
      String properties) {
    database.assertNotSuspendingTransaction();
    // The shared statement is acquired for this call and handed back in finally.
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = updateStatement.acquire();
    int _argIndex = 1;
    if (count == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, count);
    }
    _argIndex = 2;
    if (lastUsed == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, lastUsed);
    }
    _argIndex = 3;
    if (timestamps == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, timestamps);
    }
    _argIndex = 4;
    if (properties == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, properties);
    }
    _argIndex = 5;
    if (eventName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, eventName);
    }
    database.beginTransaction();
    try {
      // If no row has this name, nothing changes and no error is raised.
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      updateStatement.release(_stmt);
    }
  }
}
