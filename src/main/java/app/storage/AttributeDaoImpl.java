/*
 * Implements AttributeDao over the `attributes` table of a RoomDatabase. Inserts go through an
 * insertion adapter, setAttribute reuses one shared UPDATE statement, and both reads bind names
 * into a pooled RoomSQLiteQuery and copy each cursor row into a new AttributeEntity. Each write
 * runs in its own transaction, ended in finally, and every acquired statement, query or cursor is
 * also given back in finally.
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
public final class AttributeDaoImpl implements AttributeDao {
  public final RoomDatabase __db;

  /**
   * Builds and binds the INSERT OR ABORT used by insert, so a row that breaks a table constraint
   * makes the insert throw instead of replacing or skipping.
   */
  public final EntityInsertionAdapter<AttributeEntity> __insertionAdapterOfAttributeEntity;

  /**
   * One UPDATE statement shared across setAttribute calls. acquire hands it out and release
   * returns it for the next call.
   */
  public final SharedSQLiteStatement __preparedStmtOfSetAttribute;

  public AttributeDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAttributeEntity = new EntityInsertionAdapter<AttributeEntity>(__db) {
      @Override
      public String createQuery() {
        // The field attributeValue maps to the column attribute_value, while attributeName keeps
        // its own name.
        return "INSERT OR ABORT INTO `attributes`(`attributeName`,`attribute_value`) VALUES (?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final AttributeEntity entity) {
        if (entity.attributeName == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.attributeName);
        }
        if (entity.attributeValue == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.attributeValue);
        }
      }
    };
    this.__preparedStmtOfSetAttribute = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Value comes first and name second, which is the order setAttribute binds, the reverse of
        // its parameter list.
        final String _query = "UPDATE attributes SET attribute_value = ? WHERE attributeName = ?";
        return _query;
      }
    };
  }

  /**
   * Inserts every given entity in one transaction. If any insert throws, setTransactionSuccessful
   * is skipped and endTransaction rolls back the whole batch.
   */
  @Override
  public void insert(final AttributeEntity... attributeEntities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAttributeEntity.insert(attributeEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Changes the value only of rows that already have this name and never adds one. A name with no
   * row, or a null name (SQL NULL equals nothing), leaves the table unchanged without error.
   */
  @Override
  public void setAttribute(final String attributeName, final String attributeValue) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetAttribute.acquire();
    if (attributeValue == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, attributeValue);
    }
    if (attributeName == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindString(2, attributeName);
    }
    // Binding is done before the transaction opens. The finally ends the transaction and then
    // releases the shared statement, so it is returned even when the update throws.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetAttribute.release(_stmt);
    }
  }

  /**
   * Returns the first row with this name, or null when none matches. A null name always yields
   * null.
   */
  @Override
  public AttributeEntity getAttribute(final String attributeName) {
    final String _sql = "SELECT * FROM attributes where attributeName = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (attributeName == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, attributeName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfAttributeName = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeName");
      final int _cursorIndexOfAttributeValue = CursorUtil.getColumnIndexOrThrow(_cursor, "attribute_value");
      final AttributeEntity _result;
      if (_cursor.moveToFirst()) {
        _result = new AttributeEntity();
        _result.attributeName = _cursor.getString(_cursorIndexOfAttributeName);
        _result.attributeValue = _cursor.getString(_cursorIndexOfAttributeValue);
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
   * Puts one placeholder per name into an IN list. For example, ["a","b"] gives IN (?,?), with "a"
   * bound to 1 and "b" to 2. Names with no row are left out, a matching row appears once even if
   * its name is listed twice, and with no ORDER BY the results need not follow the input order.
   */
  @Override
  public List<AttributeEntity> getAttributes(final List<String> attributeNames) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM attributes where attributeName IN (");
    final int _inputSize = attributeNames.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : attributeNames) {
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
      final int _cursorIndexOfAttributeName = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeName");
      final int _cursorIndexOfAttributeValue = CursorUtil.getColumnIndexOrThrow(_cursor, "attribute_value");
      final List<AttributeEntity> _result = new ArrayList<AttributeEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AttributeEntity _item_1;
        _item_1 = new AttributeEntity();
        _item_1.attributeName = _cursor.getString(_cursorIndexOfAttributeName);
        _item_1.attributeValue = _cursor.getString(_cursorIndexOfAttributeValue);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
