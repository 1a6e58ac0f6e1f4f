/*
 * Reads and writes the widget_data table through Room. It maps WidgetRecord's widgetId, payload
 * and updatedAt to the clientElementId, widgetData and lastUpdated columns. The bulk insert and
 * the delete-all each run in a transaction that commits only on success. The lookup returns the
 * first matching row or null.
 */
package app.storage;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

@SuppressWarnings("unchecked")
public final class WidgetDataDaoImpl implements WidgetDataDao {
  public final RoomDatabase database;

  public final EntityInsertionAdapter<WidgetRecord> insertionAdapter;

  public final SharedSQLiteStatement deleteStatement;

  public WidgetDataDaoImpl(RoomDatabase database) {
    this.database = database;
    insertionAdapter = new EntityInsertionAdapter<WidgetRecord>(database) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation throw, so the whole insertAll batch rolls back.
        return "INSERT OR ABORT INTO `widget_data`(`clientElementId`,`widgetData`,`lastUpdated`) VALUES (?,?,?)";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement statement,
          WidgetRecord entity) {
        // Bind indices follow the INSERT column order; null fields bind SQL NULL.
        if (entity.widgetId == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.widgetId);
        }
        if (entity.payload == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.payload);
        }
        if (entity.updatedAt == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.updatedAt);
        }
      }
    };
    deleteStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // With no WHERE clause, this removes every row in the table.
        final String _query = "DELETE FROM widget_data";
        return _query;
      }
    };
  }

  @Override
  public void deleteAll() {
    database.assertNotSuspendingTransaction();
    // Acquired before the transaction and returned to the shared statement in finally, even if the
    // delete throws.
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = deleteStatement.acquire();
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteStatement.release(_stmt);
    }
  }

  @Override
  public void insertAll(WidgetRecord... entities) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // endTransaction rolls back unless setTransactionSuccessful ran, so a failing insert stores
      // none of the batch.
      insertionAdapter.insert(entities);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public WidgetRecord findByClientElementId(String clientElementId) {
    final String _sql = "SELECT * FROM widget_data where clientElementId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (clientElementId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, clientElementId);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false);
    try {
      final int _cursorIndexOfWidgetId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "clientElementId");
      final int _cursorIndexOfPayload = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "widgetData");
      final int _cursorIndexOfUpdatedAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdated");
      final WidgetRecord _result;
      // LIMIT 1 gives at most one row; with no match the method returns null.
      if (_cursor.moveToFirst()) {
        _result = new WidgetRecord();
        _result.widgetId = _cursor.getString(_cursorIndexOfWidgetId);
        _result.payload = _cursor.getString(_cursorIndexOfPayload);
        // A NULL lastUpdated becomes null rather than a number.
        if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
          _result.updatedAt = null;
        } else {
          _result.updatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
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
}
