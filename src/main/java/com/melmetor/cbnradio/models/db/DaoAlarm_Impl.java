/*
 * Implements DaoAlarm over a RoomDatabase. Three statement adapters, built once in the
 * constructor, handle insert, delete and update, and the two read methods map cursor rows to
 * AlarmsDbItem by hand. Each write wraps its adapter call in beginTransaction,
 * setTransactionSuccessful and endTransaction on the shared database, so a failure rolls back.
 * Reads acquire a pooled RoomSQLiteQuery and close the cursor and release the statement in
 * finally.
 */
package com.melmetor.cbnradio.models.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class DaoAlarm_Impl implements DaoAlarm {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AlarmsDbItem> __insertionAdapterOfAlarmsDbItem;

  private final EntityDeletionOrUpdateAdapter<AlarmsDbItem> __deletionAdapterOfAlarmsDbItem;

  private final EntityDeletionOrUpdateAdapter<AlarmsDbItem> __updateAdapterOfAlarmsDbItem;

  public DaoAlarm_Impl(RoomDatabase __db) {
    this.__db = __db;
    // With INSERT OR REPLACE, inserting an existing slNo overwrites that row instead of failing. A
    // null alarm is bound as SQL NULL, since bindString does not accept null.
    this.__insertionAdapterOfAlarmsDbItem = new EntityInsertionAdapter<AlarmsDbItem>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `AlarmsDbItem`(`slNo`,`alarm`,`createdTime`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AlarmsDbItem value) {
        stmt.bindLong(1, value.getSlNo());
        if (value.getAlarm() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAlarm());
        }
        stmt.bindLong(3, value.getCreatedTime());
      }
    };
    // Deletion matches on slNo alone, so only the key field of the item passed in matters.
    this.__deletionAdapterOfAlarmsDbItem = new EntityDeletionOrUpdateAdapter<AlarmsDbItem>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `AlarmsDbItem` WHERE `slNo` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AlarmsDbItem value) {
        stmt.bindLong(1, value.getSlNo());
      }
    };
    // slNo is bound twice: parameter 1 sets it and parameter 4 selects the row. The row is found
    // by the item's own slNo and keeps it, and an item whose slNo has no row changes nothing.
    this.__updateAdapterOfAlarmsDbItem = new EntityDeletionOrUpdateAdapter<AlarmsDbItem>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `AlarmsDbItem` SET `slNo` = ?,`alarm` = ?,`createdTime` = ? WHERE `slNo` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AlarmsDbItem value) {
        stmt.bindLong(1, value.getSlNo());
        if (value.getAlarm() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAlarm());
        }
        stmt.bindLong(3, value.getCreatedTime());
        stmt.bindLong(4, value.getSlNo());
      }
    };
  }

  @Override
  public void insertOnlySingleRecord(AlarmsDbItem alarmsDbItem) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfAlarmsDbItem.insert(alarmsDbItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteRecord(AlarmsDbItem alarmsDbItem) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfAlarmsDbItem.handle(alarmsDbItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateRecord(AlarmsDbItem alarmDbItem) {
    __db.beginTransaction();
    try {
      __updateAdapterOfAlarmsDbItem.handle(alarmDbItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateRecords(List<AlarmsDbItem> alarmDbItems) {
    __db.beginTransaction();
    try {
      // handleMultiple runs the update once per item inside this single transaction, so either the
      // whole list is applied or none of it is.
      __updateAdapterOfAlarmsDbItem.handleMultiple(alarmDbItems);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<AlarmsDbItem> fetchAllData() {
    final String _sql = "SELECT * FROM AlarmsDbItem ORDER BY createdTime DESC";
    // The 0 is the number of bind arguments. The statement comes from a shared pool and goes back
    // to it via release() in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up once before the loop; getColumnIndexOrThrow fails fast if a
      // column is missing from the result.
      final int _cursorIndexOfSlNo = _cursor.getColumnIndexOrThrow("slNo");
      final int _cursorIndexOfAlarm = _cursor.getColumnIndexOrThrow("alarm");
      final int _cursorIndexOfCreatedTime = _cursor.getColumnIndexOrThrow("createdTime");
      // getCount presizes the list; an empty table gives an empty list, never null.
      final List<AlarmsDbItem> _result = new ArrayList<AlarmsDbItem>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AlarmsDbItem _item;
        _item = new AlarmsDbItem();
        final int _tmpSlNo;
        _tmpSlNo = _cursor.getInt(_cursorIndexOfSlNo);
        _item.setSlNo(_tmpSlNo);
        final String _tmpAlarm;
        // getString yields null for a NULL alarm column, which is kept as is.
        _tmpAlarm = _cursor.getString(_cursorIndexOfAlarm);
        _item.setAlarm(_tmpAlarm);
        final long _tmpCreatedTime;
        _tmpCreatedTime = _cursor.getLong(_cursorIndexOfCreatedTime);
        _item.setCreatedTime(_tmpCreatedTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public AlarmsDbItem getSingleRecord(int slNo) {
    final String _sql = "SELECT * FROM AlarmsDbItem WHERE slNo =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, slNo);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfSlNo = _cursor.getColumnIndexOrThrow("slNo");
      final int _cursorIndexOfAlarm = _cursor.getColumnIndexOrThrow("alarm");
      final int _cursorIndexOfCreatedTime = _cursor.getColumnIndexOrThrow("createdTime");
      final AlarmsDbItem _result;
      // Only the first row is read. slNo is the primary key, so at most one row matches, and no
      // match returns null.
      if(_cursor.moveToFirst()) {
        _result = new AlarmsDbItem();
        final int _tmpSlNo;
        _tmpSlNo = _cursor.getInt(_cursorIndexOfSlNo);
        _result.setSlNo(_tmpSlNo);
        final String _tmpAlarm;
        _tmpAlarm = _cursor.getString(_cursorIndexOfAlarm);
        _result.setAlarm(_tmpAlarm);
        final long _tmpCreatedTime;
        _tmpCreatedTime = _cursor.getLong(_cursorIndexOfCreatedTime);
        _result.setCreatedTime(_tmpCreatedTime);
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
