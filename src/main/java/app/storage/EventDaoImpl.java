package app.storage;

import android.database.Cursor;

import h2.i_2;
import h2.k0_2;
import h2.n0_2;
import h2.q0_2;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class EventDaoImpl implements EventDao {
  public final k0_2 database;

  public final i_2<EventRecord> insertionAdapter;

  public final q0_2 updateStatement;

  public EventDaoImpl(k0_2 database) {
    this.database = database;
    insertionAdapter = new i_2<EventRecord>(database) {
      @Override
      public String e() {
        // The six bind positions below must follow this column order. first_used is only ever
        // written here.
        return "INSERT OR ABORT INTO `events`(`eventName`,`count`,`first_used`,`last_used`,`timestamps`,`properties`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void i(l2.k_2 statement,
          EventRecord entity) {
        if (entity.eventName == null) {
          statement.Q1(1);
        } else {
          statement.a1(1, entity.eventName);
        }
        if (entity.count == null) {
          statement.Q1(2);
        } else {
          statement.x1(2, entity.count);
        }
        if (entity.firstUsed == null) {
          statement.Q1(3);
        } else {
          statement.x1(3, entity.firstUsed);
        }
        if (entity.lastUsed == null) {
          statement.Q1(4);
        } else {
          statement.x1(4, entity.lastUsed);
        }
        if (entity.timestamps == null) {
          statement.Q1(5);
        } else {
          statement.a1(5, entity.timestamps);
        }
        if (entity.properties == null) {
          statement.Q1(6);
        } else {
          statement.a1(6, entity.properties);
        }
      }
    };
    updateStatement = new q0_2(database) {
      @Override
      public String e() {
        // first_used is not in the SET list, so an update keeps the first-use time set at insert.
        // The parameters are bound in SET order, 1 to 4, and eventName is bound last as 5.
        final String _query = "UPDATE events SET count = ?, last_used = ?, timestamps = ?, properties = ? WHERE eventName = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(EventRecord... entities) {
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
  public EventRecord findByEventName(String eventName) {
    final String _sql = "SELECT * FROM events where eventName = ? LIMIT 1";
    final n0_2 _statement = n0_2.c(_sql, 1);
    int _argIndex = 1;
    if (eventName == null) {
      _statement.Q1(_argIndex);
    } else {
      _statement.a1(_argIndex, eventName);
    }
    database.d();
    final Cursor _cursor = j2.b_2.b(database, _statement, false);
    try {
      final int _cursorIndexOfEventName = j2.a_2.e(_cursor, "eventName");
      final int _cursorIndexOfCount = j2.a_2.e(_cursor, "count");
      final int _cursorIndexOfFirstUsed = j2.a_2.e(_cursor, "first_used");
      final int _cursorIndexOfLastUsed = j2.a_2.e(_cursor, "last_used");
      final int _cursorIndexOfTimestamps = j2.a_2.e(_cursor, "timestamps");
      final int _cursorIndexOfProperties = j2.a_2.e(_cursor, "properties");
      final EventRecord _result;
      if (_cursor.moveToFirst()) {
        _result = new EventRecord();
        _result.eventName = _cursor.getString(_cursorIndexOfEventName);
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
    final StringBuilder _sb = j2.d_2.b();
    _sb.append("SELECT * FROM events where eventName IN (");
    final int _inputSize = eventNames.size();
    // One placeholder is emitted per list entry, and _argCount matches it, so each name below
    // binds to its own position.
    j2.d_2.a(_sb, _inputSize);
    _sb.append(")");
    final String _sql = _sb.toString();
    final int _argCount = 0 + _inputSize;
    final n0_2 _statement = n0_2.c(_sql, _argCount);
    int _argIndex = 1;
    // Positions start at 1 and advance once per name, null or not, so later names never shift into
    // the wrong placeholder.
    for (String _item : eventNames) {
      if (_item == null) {
        _statement.Q1(_argIndex);
      } else {
        _statement.a1(_argIndex, _item);
      }
      _argIndex++;
    }
    database.d();
    final Cursor _cursor = j2.b_2.b(database, _statement, false);
    try {
      final int _cursorIndexOfEventName = j2.a_2.e(_cursor, "eventName");
      final int _cursorIndexOfCount = j2.a_2.e(_cursor, "count");
      final int _cursorIndexOfFirstUsed = j2.a_2.e(_cursor, "first_used");
      final int _cursorIndexOfLastUsed = j2.a_2.e(_cursor, "last_used");
      final int _cursorIndexOfTimestamps = j2.a_2.e(_cursor, "timestamps");
      final int _cursorIndexOfProperties = j2.a_2.e(_cursor, "properties");
      // IN returns each matching row once, even if a name appears twice in the input. Row order
      // does not follow the input order.
      final List<EventRecord> _result = new ArrayList<EventRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final EventRecord _item_1;
        _item_1 = new EventRecord();
        _item_1.eventName = _cursor.getString(_cursorIndexOfEventName);
        // count, first_used and last_used are checked with isNull so missing values stay null.
        // EligibilityTask relies on a null lastUsed or firstUsed failing that filter.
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
    database.d();
    final l2.k_2 _stmt = updateStatement.b();
    // The indexes are set explicitly for each field, so they must stay aligned with the
    // placeholder order in the UPDATE text.
    int _argIndex = 1;
    if (count == null) {
      _stmt.Q1(_argIndex);
    } else {
      _stmt.x1(_argIndex, count);
    }
    _argIndex = 2;
    if (lastUsed == null) {
      _stmt.Q1(_argIndex);
    } else {
      _stmt.x1(_argIndex, lastUsed);
    }
    _argIndex = 3;
    if (timestamps == null) {
      _stmt.Q1(_argIndex);
    } else {
      _stmt.a1(_argIndex, timestamps);
    }
    _argIndex = 4;
    if (properties == null) {
      _stmt.Q1(_argIndex);
    } else {
      _stmt.a1(_argIndex, properties);
    }
    _argIndex = 5;
    if (eventName == null) {
      _stmt.Q1(_argIndex);
    } else {
      _stmt.a1(_argIndex, eventName);
    }
    database.e();
    try {
      _stmt.V();
      database.B();
    } finally {
      database.i();
      updateStatement.h(_stmt);
    }
  }
}
