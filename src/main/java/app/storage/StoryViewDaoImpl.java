/*
 * Stores per-story viewing progress in the `storyview` table: which slide was last viewed and when
 * that changed. saveAll inserts new rows, updateLastViewedSlide rewrites an existing row, and
 * findStoryView and findStoryViews read rows back, keeping absent numbers as null.
 * StoryViewUpdateTask checks findStoryView before choosing between saveAll and
 * updateLastViewedSlide, and StoryViewLoadTask reads through findStoryViews. Each write runs in
 * its own transaction, ended in finally.
 */
package app.storage;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class StoryViewDaoImpl implements StoryViewDao {
  public final RoomDatabase __db;

  /**
   * Binds StoryView fields into an INSERT OR ABORT. storyId is inserted as given, with no nullif,
   * so the caller supplies it.
   */
  public final EntityInsertionAdapter<StoryView> __insertionAdapterOfStoryView;

  /**
   * UPDATE statement shared by every updateLastViewedSlide call, handed out by acquire and
   * returned by release.
   */
  public final SharedSQLiteStatement __preparedStmtOfUpdateLastViewedSlide;

  public StoryViewDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStoryView = new EntityInsertionAdapter<StoryView>(__db) {
      @Override
      public String createQuery() {
        // lastViewedSlideIndex maps to the column last_viewed_slide_index, while the other two
        // fields keep their names.
        return "INSERT OR ABORT INTO `storyview`(`storyId`,`last_viewed_slide_index`,`lastUpdated`) VALUES (?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final StoryView entity) {
        if (entity.storyId == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.storyId);
        }
        // Null numbers are bound as NULL, and the Integer index is widened to long for binding.
        if (entity.lastViewedSlideIndex == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, entity.lastViewedSlideIndex);
        }
        if (entity.lastUpdated == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.lastUpdated);
        }
      }
    };
    this.__preparedStmtOfUpdateLastViewedSlide = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder order is slide index, then lastUpdated, then storyId. updateLastViewedSlide
        // binds in this order, not in its own parameter order. A storyId with no row updates
        // nothing and raises no error.
        final String _query = "UPDATE storyview SET last_viewed_slide_index = ?, lastUpdated = ?  WHERE storyId = ?";
        return _query;
      }
    };
  }

  /**
   * Inserts every given row in one transaction. If one insert throws, endTransaction discards them
   * all.
   */
  @Override
  public void saveAll(final StoryView... storyViews) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfStoryView.insert(storyViews);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Overwrites the index and time of an existing row. A null slideIndex or lastUpdated is stored
   * as NULL, and a null storyId matches no row.
   */
  @Override
  public void updateLastViewedSlide(final String storyId, final Integer slideIndex, final Long lastUpdated) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLastViewedSlide.acquire();
    if (slideIndex == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindLong(1, slideIndex);
    }
    if (lastUpdated == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindLong(2, lastUpdated);
    }
    if (storyId == null) {
      _stmt.bindNull(3);
    } else {
      _stmt.bindString(3, storyId);
    }
    // The finally ends the transaction and then releases the shared statement, so the next caller
    // gets it back even when the update throws.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateLastViewedSlide.release(_stmt);
    }
  }

  /**
   * Returns the row for storyId, or null when there is none. StoryViewUpdateTask uses that null to
   * choose an insert over an update.
   */
  @Override
  public StoryView findStoryView(final String storyId) {
    final String _sql = "SELECT * FROM storyview where storyId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (storyId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, storyId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfStoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "storyId");
      final int _cursorIndexOfLastViewedSlideIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "last_viewed_slide_index");
      final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdated");
      final StoryView _result;
      if (_cursor.moveToFirst()) {
        _result = new StoryView();
        _result.storyId = _cursor.getString(_cursorIndexOfStoryId);
        // isNull keeps a missing index as null instead of reading it as a number.
        // StoryViewUpdateTask never advances a row whose index is null.
        if (_cursor.isNull(_cursorIndexOfLastViewedSlideIndex)) {
          _result.lastViewedSlideIndex = null;
        } else {
          _result.lastViewedSlideIndex = _cursor.getInt(_cursorIndexOfLastViewedSlideIndex);
        }
        if (_cursor.isNull(_cursorIndexOfLastUpdated)) {
          _result.lastUpdated = null;
        } else {
          _result.lastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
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
   * For example, ["s1","s2","s3"] gives IN (?,?,?) with three bound arguments. Ids without a row
   * are simply absent, a row appears once even if its id is repeated, and with no ORDER BY the
   * rows need not follow the input order.
   */
  @Override
  public List<StoryView> findStoryViews(final List<String> storyIds) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM storyview where storyId IN (");
    final int _inputSize = storyIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : storyIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfStoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "storyId");
      final int _cursorIndexOfLastViewedSlideIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "last_viewed_slide_index");
      final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdated");
      final List<StoryView> _result = new ArrayList<StoryView>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final StoryView _item_1;
        _item_1 = new StoryView();
        _item_1.storyId = _cursor.getString(_cursorIndexOfStoryId);
        if (_cursor.isNull(_cursorIndexOfLastViewedSlideIndex)) {
          _item_1.lastViewedSlideIndex = null;
        } else {
          _item_1.lastViewedSlideIndex = _cursor.getInt(_cursorIndexOfLastViewedSlideIndex);
        }
        if (_cursor.isNull(_cursorIndexOfLastUpdated)) {
          _item_1.lastUpdated = null;
        } else {
          _item_1.lastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
        }
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
