/*
 * Persists FeatureFlag rows in the feature_flags table through Room. The constructor prepares an
 * insertion adapter and a shared update statement once per instance. insertAll and update run
 * their statements inside a database transaction, and findById reads at most one row through a
 * pooled query. Each path maps inTargetGroup between a nullable Boolean and a nullable integer
 * column (true to 1, false to 0, null to NULL) and binds null strings as SQL NULL. Every method
 * first asserts it is not inside a suspending transaction.
 */
package app.storage;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FeatureFlagDaoImpl implements FeatureFlagDao {
  public final RoomDatabase database;

  public final EntityInsertionAdapter<FeatureFlag> insertAdapter;

  // A single statement reused across update calls; each acquire must be paired with a release so
  // the statement can be handed out again.
  public final SharedSQLiteStatement updateAdapter;

  public FeatureFlagDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<FeatureFlag>(database) {
      @Override
      public String createQuery() {
        // With OR ABORT, a constraint violation such as a duplicate key fails the statement
        // instead of replacing the existing row.
        return "INSERT OR ABORT INTO `feature_flags`(`featureFlagId`,`key`,`inTargetGroup`,`experimentType`,`variantId`,`payload`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement statement, FeatureFlag entity) {
        if (entity.featureFlagId == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.featureFlagId);
        }
        if (entity.key == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.key);
        }
        final Integer _tmp;
        if (entity.inTargetGroup == null) {
          _tmp = null;
        } else {
          // The Boolean is stored as an integer: true becomes 1 and false becomes 0. A null stays
          // null and is bound as NULL just below.
          _tmp = entity.inTargetGroup ? 1 : 0;
        }
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, _tmp);
        }
        if (entity.experimentType == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.experimentType);
        }
        if (entity.variantId == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.variantId);
        }
        if (entity.payload == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.payload);
        }
      }
    };
    this.updateAdapter = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final StringBuilder _stringBuilder = new StringBuilder();
        // The placeholder order differs from the insert. The SET columns take 1 to 5, key through
        // payload, and featureFlagId in the WHERE clause is 6. update binds in that order.
        _stringBuilder.append("UPDATE feature_flags SET `key` = ?, ");
        _stringBuilder.append("inTargetGroup = ?, experimentType = ?, variantId = ?, payload = ? ");
        _stringBuilder.append("WHERE featureFlagId = ?");
        return _stringBuilder.toString();
      }
    };
  }

  @Override
  public void insertAll(FeatureFlag... featureFlags) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // All entities go in under one transaction. If any insert throws, setTransactionSuccessful
      // is skipped and the whole batch rolls back.
      insertAdapter.insert(featureFlags);
      database.setTransactionSuccessful();
    } finally {
      // endTransaction commits only if setTransactionSuccessful was reached; otherwise it rolls
      // back.
      database.endTransaction();
    }
  }

  @Override
  public void update(String featureFlagId, String key, Boolean inTargetGroup,
      String experimentType, String variantId, String payload) {
    database.assertNotSuspendingTransaction();
    // The statement is released in the finally block after the transaction ends, so it is returned
    // even when the update throws.
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = updateAdapter.acquire();
    if (key == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, key);
    }
    final Integer _tmp;
    if (inTargetGroup == null) {
      _tmp = null;
    } else {
      _tmp = inTargetGroup ? 1 : 0;
    }
    if (_tmp == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindLong(2, _tmp);
    }
    if (experimentType == null) {
      _stmt.bindNull(3);
    } else {
      _stmt.bindString(3, experimentType);
    }
    if (variantId == null) {
      _stmt.bindNull(4);
    } else {
      _stmt.bindString(4, variantId);
    }
    if (payload == null) {
      _stmt.bindNull(5);
    } else {
      _stmt.bindString(5, payload);
    }
    // The id is bound last to fill the WHERE placeholder. A null id binds NULL, and since
    // featureFlagId = NULL matches no row in SQL, nothing is updated.
    if (featureFlagId == null) {
      _stmt.bindNull(6);
    } else {
      _stmt.bindString(6, featureFlagId);
    }
    database.beginTransaction();
    try {
      // The count of affected rows is discarded, so updating an id that is not stored completes
      // without error.
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      updateAdapter.release(_stmt);
    }
  }

  @Override
  public FeatureFlag findById(String featureFlagId) {
    final String _sql = "SELECT * FROM feature_flags where featureFlagId = ? LIMIT 1";
    // Takes a query object from Room's shared pool sized for one bind argument. It is released in
    // the finally block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (featureFlagId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, featureFlagId);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false);
    try {
      // Columns are located by name; a result lacking any of the six names throws here.
      final int _cursorIndexOfFeatureFlagId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "featureFlagId");
      final int _cursorIndexOfKey = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "key");
      final int _cursorIndexOfInTargetGroup = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "inTargetGroup");
      final int _cursorIndexOfExperimentType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "experimentType");
      final int _cursorIndexOfVariantId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "variantId");
      final int _cursorIndexOfPayload = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "payload");
      final FeatureFlag _result;
      // Only the first row is read. When no row matches, the method returns null.
      if (_cursor.moveToFirst()) {
        _result = new FeatureFlag();
        _result.featureFlagId = _cursor.getString(_cursorIndexOfFeatureFlagId);
        _result.key = _cursor.getString(_cursorIndexOfKey);
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfInTargetGroup)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfInTargetGroup);
        }
        // Any non-zero integer reads as true (for example 2 gives true), 0 gives false, and NULL
        // gives null.
        _result.inTargetGroup = _tmp == null ? null : _tmp != 0;
        _result.experimentType = _cursor.getString(_cursorIndexOfExperimentType);
        _result.variantId = _cursor.getString(_cursorIndexOfVariantId);
        _result.payload = _cursor.getString(_cursorIndexOfPayload);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released on both the return path and the
      // exception path.
      _cursor.close();
      _statement.release();
    }
  }
}
