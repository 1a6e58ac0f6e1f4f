package app.storage;

import android.database.Cursor;

import h2.i_2;
import h2.k0_2;
import h2.n0_2;
import h2.q0_2;

@SuppressWarnings("unchecked")
public final class WidgetDataDaoImpl implements WidgetDataDao {
  public final k0_2 database;

  public final i_2<WidgetRecord> insertionAdapter;

  public final q0_2 deleteStatement;

  public WidgetDataDaoImpl(k0_2 database) {
    this.database = database;
    insertionAdapter = new i_2<WidgetRecord>(database) {
      @Override
      public String e() {
        // OR ABORT makes a conflicting row fail the insert statement with an exception, which
        // leaves insertAll through its finally block.
        return "INSERT OR ABORT INTO `widget_data`(`clientElementId`,`widgetData`,`lastUpdated`) VALUES (?,?,?)";
      }

      @Override
      public void i(l2.k_2 statement,
          WidgetRecord entity) {
        // Positions 1 to 3 follow the column list above: widgetId goes to clientElementId, payload
        // to widgetData, and updatedAt to lastUpdated.
        if (entity.widgetId == null) {
          statement.Q1(1);
        } else {
          statement.a1(1, entity.widgetId);
        }
        if (entity.payload == null) {
          statement.Q1(2);
        } else {
          statement.a1(2, entity.payload);
        }
        if (entity.updatedAt == null) {
          statement.Q1(3);
        } else {
          statement.x1(3, entity.updatedAt);
        }
      }
    };
    deleteStatement = new q0_2(database) {
      @Override
      public String e() {
        final String _query = "DELETE FROM widget_data";
        return _query;
      }
    };
  }

  @Override
  public void deleteAll() {
    database.d();
    final l2.k_2 _stmt = deleteStatement.b();
    database.e();
    try {
      _stmt.V();
      database.B();
    } finally {
      database.i();
      deleteStatement.h(_stmt);
    }
  }

  @Override
  public void insertAll(WidgetRecord... entities) {
    database.d();
    database.e();
    try {
      insertionAdapter.k(entities);
      database.B();
    } finally {
      database.i();
    }
  }

  @Override
  public WidgetRecord findByClientElementId(String clientElementId) {
    // LIMIT 1 means only the first matching row is read. No match returns null.
    final String _sql = "SELECT * FROM widget_data where clientElementId = ? LIMIT 1";
    final n0_2 _statement = n0_2.c(_sql, 1);
    int _argIndex = 1;
    if (clientElementId == null) {
      _statement.Q1(_argIndex);
    } else {
      _statement.a1(_argIndex, clientElementId);
    }
    database.d();
    final Cursor _cursor = j2.b_2.b(database, _statement, false);
    try {
      final int _cursorIndexOfWidgetId = j2.a_2.e(_cursor, "clientElementId");
      final int _cursorIndexOfPayload = j2.a_2.e(_cursor, "widgetData");
      final int _cursorIndexOfUpdatedAt = j2.a_2.e(_cursor, "lastUpdated");
      final WidgetRecord _result;
      if (_cursor.moveToFirst()) {
        _result = new WidgetRecord();
        _result.widgetId = _cursor.getString(_cursorIndexOfWidgetId);
        _result.payload = _cursor.getString(_cursorIndexOfPayload);
        // isNull is checked first so a stored NULL stays null rather than being read as a number.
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
      // The cursor is closed and the statement released even if reading a column throws.
      _cursor.close();
      _statement.release();
    }
  }
}
