/*
 * Implements StoredEventDao over the `stored_events` table: events are inserted, read back oldest
 * first in batches of a given size, and deleted by id. Each write runs in its own transaction,
 * ended in finally. Reads bind into a pooled RoomSQLiteQuery and copy each row into a new
 * StoredEvent, keeping a missing timestamp as null.
 */
package app.storage;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class StoredEventDaoImpl implements StoredEventDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<StoredEvent> __insertionAdapterOfStoredEvent;

  public StoredEventDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStoredEvent = new EntityInsertionAdapter<StoredEvent>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an eventId of 0, the default of a new StoredEvent, into NULL so the table
        // assigns the id. Any other eventId is inserted as given.
        return "INSERT OR ABORT INTO `stored_events`(`eventId`,`eventName`,`eventProperties`,`timestamp`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final StoredEvent entity) {
        statement.bindLong(1, entity.eventId);
        if (entity.eventName == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.eventName);
        }
        if (entity.eventProperties == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.eventProperties);
        }
        if (entity.timestamp == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.timestamp);
        }
      }
    };
  }

  /**
   * All given events go in one transaction, so if one insert throws, none of them are kept.
   */
  @Override
  public void insert(final StoredEvent... storedEvents) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfStoredEvent.insert(storedEvents);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns at most limit rows in ascending timestamp order, with NULL timestamps first as SQLite
   * sorts them. A limit of 50 yields the 50 earliest, 0 yields an empty list, and a negative limit
   * means no limit in SQLite.
   */
  @Override
  public List<StoredEvent> getStoredEvents(final int limit) {
    final String _sql = "SELECT * FROM stored_events ORDER BY timestamp LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "eventId");
      final int _cursorIndexOfEventName = CursorUtil.getColumnIndexOrThrow(_cursor, "eventName");
      final int _cursorIndexOfEventProperties = CursorUtil.getColumnIndexOrThrow(_cursor, "eventProperties");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final List<StoredEvent> _result = new ArrayList<StoredEvent>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final StoredEvent _item;
        _item = new StoredEvent();
        _item.eventId = _cursor.getInt(_cursorIndexOfEventId);
        _item.eventName = _cursor.getString(_cursorIndexOfEventName);
        _item.eventProperties = _cursor.getString(_cursorIndexOfEventProperties);
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _item.timestamp = null;
        } else {
          _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Builds one placeholder per id. For example, [4, 9, 12] gives IN (?,?,?), with the three ids
   * bound to positions 1 to 3. Ids with no row are ignored, and null ids match nothing. The
   * statement is compiled on each call because the SQL text depends on the list size.
   */
  @Override
  public void deleteByIds(final List<Integer> eventIds) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM stored_events WHERE eventId IN (");
    final int _inputSize = eventIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Integer _item : eventIds) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    // If the delete throws, setTransactionSuccessful is skipped, so endTransaction removes
    // nothing.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
