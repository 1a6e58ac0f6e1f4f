package app.storage;

import android.database.Cursor;

import h2.i_2;
import h2.k0_2;
import h2.n0_2;
import h2.q0_2;

/**
 * Maps FeatureFlag objects to the feature_flags table with hand-bound SQL placeholders.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class FeatureFlagDaoImpl implements FeatureFlagDao {
  public final k0_2 database;

  public final i_2<FeatureFlag> insertAdapter;

  public final q0_2 updateAdapter;

  public FeatureFlagDaoImpl(k0_2 database) {
    this.database = database;
    this.insertAdapter = new i_2<FeatureFlag>(database) {
      @Override
      public String e() {
        // With OR ABORT, a constraint conflict fails this insert instead of replacing the row.
        return "INSERT OR ABORT INTO `feature_flags`(`featureFlagId`,`key`,`inTargetGroup`,`experimentType`,`variantId`,`payload`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void i(l2.k_2 statement, FeatureFlag entity) {
        if (entity.featureFlagId == null) {
          statement.Q1(1);
        } else {
          statement.a1(1, entity.featureFlagId);
        }
        if (entity.key == null) {
          statement.Q1(2);
        } else {
          statement.a1(2, entity.key);
        }
        final Integer _tmp;
        if (entity.inTargetGroup == null) {
          _tmp = null;
        } else {
          // Stored as 1 or 0. A null field takes its own branch, so unknown stays distinct from
          // false.
          _tmp = entity.inTargetGroup ? 1 : 0;
        }
        if (_tmp == null) {
          statement.Q1(3);
        } else {
          statement.x1(3, _tmp);
        }
        if (entity.experimentType == null) {
          statement.Q1(4);
        } else {
          statement.a1(4, entity.experimentType);
        }
        if (entity.variantId == null) {
          statement.Q1(5);
        } else {
          statement.a1(5, entity.variantId);
        }
        if (entity.payload == null) {
          statement.Q1(6);
        } else {
          statement.a1(6, entity.payload);
        }
      }
    };
    this.updateAdapter = new q0_2(database) {
      @Override
      public String e() {
        final StringBuilder _stringBuilder = new StringBuilder();
        _stringBuilder.append("UPDATE feature_flags SET `key` = ?, ");
        _stringBuilder.append("inTargetGroup = ?, experimentType = ?, variantId = ?, payload = ? ");
        // The WHERE placeholder comes last, so featureFlagId binds at 6 and the SET values at 1 to
        // 5.
        _stringBuilder.append("WHERE featureFlagId = ?");
        return _stringBuilder.toString();
      }
    };
  }

  @Override
  public void insertAll(FeatureFlag... featureFlags) {
    database.d();
    database.e();
    try {
      insertAdapter.k(featureFlags);
      database.B();
    } finally {
      database.i();
    }
  }

  @Override
  public void update(String featureFlagId, String key, Boolean inTargetGroup,
      String experimentType, String variantId, String payload) {
    database.d();
    final l2.k_2 _stmt = updateAdapter.b();
    if (key == null) {
      _stmt.Q1(1);
    } else {
      _stmt.a1(1, key);
    }
    final Integer _tmp;
    if (inTargetGroup == null) {
      _tmp = null;
    } else {
      _tmp = inTargetGroup ? 1 : 0;
    }
    if (_tmp == null) {
      _stmt.Q1(2);
    } else {
      _stmt.x1(2, _tmp);
    }
    if (experimentType == null) {
      _stmt.Q1(3);
    } else {
      _stmt.a1(3, experimentType);
    }
    if (variantId == null) {
      _stmt.Q1(4);
    } else {
      _stmt.a1(4, variantId);
    }
    if (payload == null) {
      _stmt.Q1(5);
    } else {
      _stmt.a1(5, payload);
    }
    // Bound last to match the WHERE placeholder at the end of the UPDATE text.
    if (featureFlagId == null) {
      _stmt.Q1(6);
    } else {
      _stmt.a1(6, featureFlagId);
    }
    database.e();
    try {
      _stmt.V();
      database.B();
    } finally {
      database.i();
      updateAdapter.h(_stmt);
    }
  }

  @Override
  public FeatureFlag findById(String featureFlagId) {
    // At most one row is read. Without ORDER BY, which match wins is unspecified.
    final String _sql = "SELECT * FROM feature_flags where featureFlagId = ? LIMIT 1";
    final n0_2 _statement = n0_2.c(_sql, 1);
    if (featureFlagId == null) {
      _statement.Q1(1);
    } else {
      _statement.a1(1, featureFlagId);
    }
    database.d();
    final Cursor _cursor = j2.b_2.b(database, _statement, false);
    try {
      final int _cursorIndexOfFeatureFlagId = j2.a_2.e(_cursor, "featureFlagId");
      final int _cursorIndexOfKey = j2.a_2.e(_cursor, "key");
      final int _cursorIndexOfInTargetGroup = j2.a_2.e(_cursor, "inTargetGroup");
      final int _cursorIndexOfExperimentType = j2.a_2.e(_cursor, "experimentType");
      final int _cursorIndexOfVariantId = j2.a_2.e(_cursor, "variantId");
      final int _cursorIndexOfPayload = j2.a_2.e(_cursor, "payload");
      final FeatureFlag _result;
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
        // Any nonzero value reads as true. A NULL column gives null, not false.
        _result.inTargetGroup = _tmp == null ? null : _tmp != 0;
        _result.experimentType = _cursor.getString(_cursorIndexOfExperimentType);
        _result.variantId = _cursor.getString(_cursorIndexOfVariantId);
        _result.payload = _cursor.getString(_cursorIndexOfPayload);
      } else {
        // No matching row yields null.
        _result = null;
      }
      return _result;
    } finally {
      // Runs on found, not-found and exception paths alike.
      _cursor.close();
      _statement.release();
    }
  }
}
