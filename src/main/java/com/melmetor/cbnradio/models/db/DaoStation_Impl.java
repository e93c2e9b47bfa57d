/*
 * Implements DaoStation over the Station table with Room. insertMultipleListRecord writes the
 * whole list in one transaction through a prepared INSERT OR REPLACE. fetchAllData returns
 * LiveData whose query runs again each time the table changes. Only 12 Station fields have
 * columns: the current song, the current artist and the ad flag are neither written nor read.
 * Stations that come back from the table therefore have those fields null or false.
 */
package com.melmetor.cbnradio.models.db;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melmetor.cbnradio.models.Station;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room implementation of DaoStation over the Station table. Writes run in their own transaction; the
 * LiveData query runs again whenever the table changes.
 */
public final class DaoStation_Impl implements DaoStation {
  private final RoomDatabase __db;

  /**
   * Created once in the constructor, so the INSERT is compiled once and reused for every list.
   */
  private final EntityInsertionAdapter<Station> __insertionAdapterOfStation;

  public DaoStation_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStation = new EntityInsertionAdapter<Station>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE swaps out the whole conflicting row, isFavorite included. A favourite flag
        // stored only in the table is lost unless the incoming Station carries it too.
        return "INSERT OR REPLACE INTO `Station`(`stationId`,`stationName`,`stationDescription`,`stationLogo`,`station16x9Image`,`station4x3Image`,`stationAlbumArt`,`stationPrimaryStream`,`stationBackupStream`,`stationMetadataUrl`,`isFavorite`,`sOnDemandStationID`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Station value) {
        // stationId is bound with no null check, so every station passed in needs one.
        stmt.bindString(1, value.getStationId());
        // bindString does not take null, so each nullable column binds SQL NULL instead.
        if (value.getStationName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getStationName());
        }
        if (value.getStationDescription() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getStationDescription());
        }
        if (value.getStationLogo() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getStationLogo());
        }
        if (value.getStation16x9Image() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getStation16x9Image());
        }
        if (value.getStation4x3Image() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getStation4x3Image());
        }
        if (value.getStationAlbumArt() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getStationAlbumArt());
        }
        if (value.getStationPrimaryStream() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getStationPrimaryStream());
        }
        if (value.getStationBackupStream() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getStationBackupStream());
        }
        if (value.getStationMetadataUrl() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getStationMetadataUrl());
        }
        // The boolean goes into an integer column as 1 or 0.
        stmt.bindLong(11, value.isFavorite() ? 1 : 0);
        // sOnDemandStationID is the twelfth column in the statement, after isFavorite, unlike its
        // place in Station. Bind indexes must follow the column list in createQuery, not the field
        // order.
        if (value.getsOnDemandStationID() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getsOnDemandStationID());
        }
      }
    };
  }

  @Override
  public void insertMultipleListRecord(List<Station> items) {
    __db.beginTransaction();
    try {
      // One transaction for the whole list: a failing row rolls back every row before it, and an
      // empty list commits nothing.
      __insertionAdapterOfStation.insert(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<Station>> fetchAllData() {
    final String _sql = "SELECT * FROM Station";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Listing Station makes every insert into that table trigger a new query for active observers;
    // false runs the query outside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"Station"}, false, new Callable<List<Station>>() {
      @Override
      public List<Station> call() {
        final Cursor _cursor = __db.query(_statement);
        try {
          final List<Station> _result = new ArrayList<Station>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            // Built with the no-argument constructor, so fields without a column stay null or
            // false.
            final Station _item = new Station();
            // getColumnIndexOrThrow throws if a column is missing from the table instead of
            // leaving the field null.
            _item.setStationId(_cursor.getString(_cursor.getColumnIndexOrThrow("stationId")));
            _item.setStationName(_cursor.getString(_cursor.getColumnIndexOrThrow("stationName")));
            _item.setStationDescription(_cursor.getString(_cursor.getColumnIndexOrThrow("stationDescription")));
            _item.setStationLogo(_cursor.getString(_cursor.getColumnIndexOrThrow("stationLogo")));
            _item.setStation16x9Image(_cursor.getString(_cursor.getColumnIndexOrThrow("station16x9Image")));
            _item.setStation4x3Image(_cursor.getString(_cursor.getColumnIndexOrThrow("station4x3Image")));
            _item.setStationAlbumArt(_cursor.getString(_cursor.getColumnIndexOrThrow("stationAlbumArt")));
            _item.setStationPrimaryStream(_cursor.getString(_cursor.getColumnIndexOrThrow("stationPrimaryStream")));
            _item.setStationBackupStream(_cursor.getString(_cursor.getColumnIndexOrThrow("stationBackupStream")));
            _item.setStationMetadataUrl(_cursor.getString(_cursor.getColumnIndexOrThrow("stationMetadataUrl")));
            // Any nonzero integer reads back as true.
            _item.setFavorite(_cursor.getInt(_cursor.getColumnIndexOrThrow("isFavorite")) != 0);
            _item.setsOnDemandStationID(_cursor.getString(_cursor.getColumnIndexOrThrow("sOnDemandStationID")));
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor even when reading a row throws.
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
