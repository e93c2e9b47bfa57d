/*
 * Implements DaoSaveFeed over Room for the FeedsDbItem table. Entity writes go through insertion,
 * deletion and update adapters, and the two bulk or keyed deletes go through shared statements;
 * all of these are built once in the constructor and reused on every call. Each write runs inside
 * a transaction on db that commits only if setTransactionSuccessful is reached, so a thrown error
 * rolls the change back. Reads acquire a pooled RoomSQLiteQuery, map each cursor row into a new
 * FeedsDbItem, and close the cursor and release the query in finally.
 */
package com.melmetor.cbnradio.models.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class DaoSaveFeed_Impl implements DaoSaveFeed {
  /**
   * Database shared by every method for transactions, statement compilation and queries.
   */
  private final RoomDatabase db;

  private final EntityInsertionAdapter __insertionAdapterOfFeedsDbItem;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfFeedsDbItem;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfFeedsDbItem;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteRecordWithId;

  public DaoSaveFeed_Impl(RoomDatabase __db) {
    this.db = __db;
    this.__insertionAdapterOfFeedsDbItem = new EntityInsertionAdapter<FeedsDbItem>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores an id of 0 as NULL, so SQLite assigns the integer key. Any other id
        // is stored as given. Because of OR REPLACE, a duplicate id replaces the row.
        return "INSERT OR REPLACE INTO `FeedsDbItem`(`id`,`slNo`,`userId`,`feed`,`createdTime`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FeedsDbItem value) {
        // Slot 1 feeds nullif, so an item whose id is still 0 gets a new key from SQLite.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getSlNo());
        // Null strings need bindNull because bindString on the Android statement rejects null;
        // feed follows the same pattern below.
        if (value.getUserId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUserId());
        }
        if (value.getFeed() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFeed());
        }
        stmt.bindLong(5, value.getCreatedTime());
      }
    };
    this.__deletionAdapterOfFeedsDbItem = new EntityDeletionOrUpdateAdapter<FeedsDbItem>(__db) {
      @Override
      public String createQuery() {
        // Matches only on id and ignores every other field of the passed item, so an item whose id
        // is 0 deletes nothing unless a row has key 0.
        return "DELETE FROM `FeedsDbItem` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FeedsDbItem value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfFeedsDbItem = new EntityDeletionOrUpdateAdapter<FeedsDbItem>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation fail the statement and throw, leaving the table
        // unchanged; an id with no row updates nothing and raises no error.
        return "UPDATE OR ABORT `FeedsDbItem` SET `id` = ?,`slNo` = ?,`userId` = ?,`feed` = ?,`createdTime` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FeedsDbItem value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getSlNo());
        if (value.getUserId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUserId());
        }
        if (value.getFeed() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFeed());
        }
        stmt.bindLong(5, value.getCreatedTime());
        // Slot 6 is the WHERE key and equals slot 1, so the row keeps its id and only the other
        // four columns change.
        stmt.bindLong(6, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM FeedsDbItem";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteRecordWithId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes by the slNo and userId pair, not by the id column; every matching row is
        // removed, so duplicates of a pair all go.
        final String _query = "DELETE FROM FeedsDbItem WHERE slNo = ? AND userId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertOnlySingleRecord(FeedsDbItem feedsDbItem) {
    // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls back; the
    // exception still reaches the caller.
    db.beginTransaction();
    try {
      __insertionAdapterOfFeedsDbItem.insert(feedsDbItem);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void deleteRecord(FeedsDbItem feedsDbItem) {
    db.beginTransaction();
    try {
      // handle returns how many rows were affected, but the count is dropped here, so a missing
      // row passes silently.
      __deletionAdapterOfFeedsDbItem.handle(feedsDbItem);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void updateRecord(FeedsDbItem feedsDbItem) {
    db.beginTransaction();
    try {
      __updateAdapterOfFeedsDbItem.handle(feedsDbItem);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The statement is acquired before the transaction and released in finally after
    // endTransaction, so the shared compiled statement is always handed back for the next caller,
    // even when the delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void deleteRecordWithId(int slNo, String userId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteRecordWithId.acquire();
    db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, slNo);
      _argIndex = 2;
      // A null userId binds NULL, and userId = NULL is never true in SQL, so the call deletes
      // nothing.
      if (userId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, userId);
      }
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      __preparedStmtOfDeleteRecordWithId.release(_stmt);
    }
  }

  @Override
  public List<FeedsDbItem> fetchAllData() {
    // Newest first, with the largest createdTime at the top; rows with equal times have no set
    // order.
    final String _sql = "SELECT * FROM FeedsDbItem ORDER BY createdTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = db.query(_statement);
    try {
      // Column indexes are looked up once by name before the loop; a missing column throws
      // IllegalArgumentException, and the finally block still closes the cursor.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfSlNo = _cursor.getColumnIndexOrThrow("slNo");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfFeed = _cursor.getColumnIndexOrThrow("feed");
      final int _cursorIndexOfCreatedTime = _cursor.getColumnIndexOrThrow("createdTime");
      // The list is presized to the row count, so filling it never grows it.
      final List<FeedsDbItem> _result = new ArrayList<FeedsDbItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FeedsDbItem _item;
        _item = new FeedsDbItem();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpSlNo;
        _tmpSlNo = _cursor.getInt(_cursorIndexOfSlNo);
        _item.setSlNo(_tmpSlNo);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final String _tmpFeed;
        _tmpFeed = _cursor.getString(_cursorIndexOfFeed);
        _item.setFeed(_tmpFeed);
        final long _tmpCreatedTime;
        _tmpCreatedTime = _cursor.getLong(_cursorIndexOfCreatedTime);
        _item.setCreatedTime(_tmpCreatedTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Releasing the query returns the RoomSQLiteQuery to its pool; both steps run even when
      // mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FeedsDbItem> fetchAllDataByUserId(String userId) {
    // A null userId binds NULL and matches no row, so the result is an empty list.
    final String _sql = "SELECT * FROM FeedsDbItem where userId=? ORDER BY createdTime DESC";
    // The second argument is the number of bind slots and must match the single ? in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    final Cursor _cursor = db.query(_statement);
    try {
      // Same row mapping as fetchAllData; only the WHERE filter differs.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfSlNo = _cursor.getColumnIndexOrThrow("slNo");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfFeed = _cursor.getColumnIndexOrThrow("feed");
      final int _cursorIndexOfCreatedTime = _cursor.getColumnIndexOrThrow("createdTime");
      final List<FeedsDbItem> _result = new ArrayList<FeedsDbItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FeedsDbItem _item;
        _item = new FeedsDbItem();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpSlNo;
        _tmpSlNo = _cursor.getInt(_cursorIndexOfSlNo);
        _item.setSlNo(_tmpSlNo);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final String _tmpFeed;
        _tmpFeed = _cursor.getString(_cursorIndexOfFeed);
        _item.setFeed(_tmpFeed);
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
  public int recordExists(int slNo, String userId) {
    // Returns a count, not a flag: with two rows holding slNo 5 and userId "a", recordExists(5,
    // "a") gives 2, and a null userId gives 0.
    final String _sql = "SELECT COUNT(slNo) FROM FeedsDbItem WHERE slNo = ? AND userId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, slNo);
    _argIndex = 2;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    final Cursor _cursor = db.query(_statement);
    try {
      final int _result;
      // COUNT yields one row even when nothing matches, so the 0 fallback covers only an empty
      // cursor.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
