/*
 * Implements DaoFeed over the InfoFeed table with Room. The constructor prepares an insert adapter
 * and a delete statement once, and both are reused on every call. deleteAll and
 * insertMultipleListRecord each run in their own transaction, so clearing and refilling the cache
 * takes two separate commits. fetchAllData returns LiveData, and Room's invalidation tracker runs
 * its query again each time InfoFeed changes while the LiveData is observed.
 */
package com.melmetor.cbnradio.models.db;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melmetor.cbnradio.models.InfoFeedsResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room implementation of DaoFeed over the InfoFeed table. Writes run in their own transaction; the
 * LiveData query runs again whenever the table changes.
 */
public final class DaoFeed_Impl implements DaoFeed {
  private final RoomDatabase __db;

  /**
   * Built once, so the INSERT statement is compiled once and every call to
   * insertMultipleListRecord reuses it.
   */
  private final EntityInsertionAdapter<InfoFeedsResponse.InfoFeed> __insertionAdapterOfInfoFeed;

  /**
   * A shared statement is handed out by acquire and must be handed back with release after each
   * use.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public DaoFeed_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfInfoFeed = new EntityInsertionAdapter<InfoFeedsResponse.InfoFeed>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the bind indexes in bind: 1 is id and 7 is image. With OR
        // REPLACE, an incoming row that conflicts on a unique key replaces the stored row.
        return "INSERT OR REPLACE INTO `InfoFeed`(`id`,`title`,`description`,`linkText`,`linkUrl`,`adRadioKeyword`,`image`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, InfoFeedsResponse.InfoFeed value) {
        // The id is bound without a null check, so every feed passed in needs a non-null id.
        stmt.bindString(1, value.getId());
        // bindString does not take null, so each nullable column binds SQL NULL instead.
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDescription());
        }
        if (value.getLinkText() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLinkText());
        }
        if (value.getLinkUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLinkUrl());
        }
        if (value.getAdRadioKeyword() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getAdRadioKeyword());
        }
        if (value.getImage() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getImage());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM InfoFeed";
        return _query;
      }
    };
  }

  @Override
  public void deleteAll() {
    // The statement is acquired before the transaction starts and released in finally, so it goes
    // back to the pool even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      // Reached only when the delete did not throw; endTransaction without this mark rolls the
      // work back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void insertMultipleListRecord(List<InfoFeedsResponse.InfoFeed> items) {
    __db.beginTransaction();
    try {
      // The whole list is inserted in one transaction, so a failing row leaves none of the list
      // stored. An empty list commits nothing.
      __insertionAdapterOfInfoFeed.insert(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<InfoFeedsResponse.InfoFeed>> fetchAllData() {
    final String _sql = "SELECT * FROM InfoFeed";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table array tells the tracker which changes trigger a new query. Passing false means the
    // query runs outside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"InfoFeed"}, false, new Callable<List<InfoFeedsResponse.InfoFeed>>() {
      @Override
      public List<InfoFeedsResponse.InfoFeed> call() {
        final Cursor _cursor = __db.query(_statement);
        try {
          // The list is sized to the cursor's row count, so it never has to grow.
          final List<InfoFeedsResponse.InfoFeed> _result = new ArrayList<InfoFeedsResponse.InfoFeed>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final InfoFeedsResponse.InfoFeed _item = new InfoFeedsResponse.InfoFeed();
            // getColumnIndexOrThrow throws if the column is missing, so a schema without one of
            // these columns fails here instead of returning nulls.
            _item.setId(_cursor.getString(_cursor.getColumnIndexOrThrow("id")));
            _item.setTitle(_cursor.getString(_cursor.getColumnIndexOrThrow("title")));
            _item.setDescription(_cursor.getString(_cursor.getColumnIndexOrThrow("description")));
            _item.setLinkText(_cursor.getString(_cursor.getColumnIndexOrThrow("linkText")));
            _item.setLinkUrl(_cursor.getString(_cursor.getColumnIndexOrThrow("linkUrl")));
            _item.setAdRadioKeyword(_cursor.getString(_cursor.getColumnIndexOrThrow("adRadioKeyword")));
            _item.setImage(_cursor.getString(_cursor.getColumnIndexOrThrow("image")));
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor even when a row cannot be read.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Every new run of the query reuses the same statement, so it is released only when Room
        // drops this callable.
        _statement.release();
      }
    });
  }
}
