/*
 * Builds the Room database over five tables (AlarmsDbItem, FeedsDbItem, FavoriteDbItem, InfoFeed,
 * Station) and hands out lazily created DAO objects that work on it. createOpenHelper wires a
 * RoomOpenHelper delegate that can create, drop and check each table at schema version 5, then
 * passes it to the open helper factory from the configuration. When the file opens, the delegate
 * stores the database and starts the invalidation tracker, which watches the same five tables
 * named in createInvalidationTracker. Every DAO is built with this instance, so DAO transactions
 * and queries go through it.
 */
package com.melmetor.cbnradio.models.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

public final class CBNDatabase_Impl extends CBNDatabase {
  /**
   * Each DAO field is volatile so the unlocked null check in its accessor sees an instance fully
   * published by another thread; the field stays null until the accessor is first called.
   */
  private volatile DaoAlarm _daoAlarm;

  private volatile DaoFeed _daoFeed;

  private volatile DaoSaveFeed _daoSaveFeed;

  private volatile DaoStation _daoStation;

  private volatile DaoFavorite _daoFavorite;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // RoomOpenHelper compares version 5 with the version stored in the file to choose between
    // creating, migrating or rejecting it. It also compares the two strings passed after the
    // delegate with the hash kept in room_master_table. A change to any table below that leaves
    // the version and hashes as they are makes opening an existing file fail.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Each CREATE statement must match the TableInfo built in validateMigration column for
        // column, including NOT NULL flags and primary key position. Otherwise a later migration
        // check throws.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AlarmsDbItem` (`slNo` INTEGER NOT NULL, `alarm` TEXT, `createdTime` INTEGER NOT NULL, PRIMARY KEY(`slNo`))");
        // FeedsDbItem and FavoriteDbItem key on an autoincrement id, so the same slNo or stationId
        // can appear in several rows. AlarmsDbItem, InfoFeed and Station key directly on their own
        // id column.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `FeedsDbItem` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `slNo` INTEGER NOT NULL, `userId` TEXT, `feed` TEXT, `createdTime` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `FavoriteDbItem` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `stationId` TEXT, `user` TEXT, `createdTime` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `InfoFeed` (`id` TEXT NOT NULL, `title` TEXT, `description` TEXT, `linkText` TEXT, `linkUrl` TEXT, `adRadioKeyword` TEXT, `image` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Station` (`stationId` TEXT NOT NULL, `stationName` TEXT, `stationDescription` TEXT, `stationLogo` TEXT, `station16x9Image` TEXT, `station4x3Image` TEXT, `stationAlbumArt` TEXT, `stationPrimaryStream` TEXT, `stationBackupStream` TEXT, `stationMetadataUrl` TEXT, `isFavorite` INTEGER NOT NULL, `sOnDemandStationID` TEXT, PRIMARY KEY(`stationId`))");
        // room_master_table holds the hash that RoomOpenHelper reads on later opens. INSERT OR
        // REPLACE with a fixed id keeps it to a single row even when the tables are recreated
        // after dropAllTables.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"b48906e22da3b708af5df92e05da8d41\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the five entity tables and leaves room_master_table in place; when a version
        // change is handled by recreating the schema, createAllTables runs afterwards and rewrites
        // the master row.
        _db.execSQL("DROP TABLE IF EXISTS `AlarmsDbItem`");
        _db.execSQL("DROP TABLE IF EXISTS `FeedsDbItem`");
        _db.execSQL("DROP TABLE IF EXISTS `FavoriteDbItem`");
        _db.execSQL("DROP TABLE IF EXISTS `InfoFeed`");
        _db.execSQL("DROP TABLE IF EXISTS `Station`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds callbacks registered on the database builder and is null when none were
        // added. Each callback is told about the new file in registration order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database reference and the invalidation tracker are set up before the user onOpen
        // callbacks run, so those callbacks already see a working database with change tracking
        // installed.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Runs after a migration to confirm each table has the expected shape. TableInfo.Column
        // takes the name, the type affinity, a not-null flag and the 1-based position in the
        // primary key, where 0 means the column is not part of the key. For example, slNo is
        // ("INTEGER", true, 1): required and the first key column.
        final HashMap<String, TableInfo.Column> _columnsAlarmsDbItem = new HashMap<String, TableInfo.Column>(3);
        _columnsAlarmsDbItem.put("slNo", new TableInfo.Column("slNo", "INTEGER", true, 1));
        _columnsAlarmsDbItem.put("alarm", new TableInfo.Column("alarm", "TEXT", false, 0));
        _columnsAlarmsDbItem.put("createdTime", new TableInfo.Column("createdTime", "INTEGER", true, 0));
        // No table here declares foreign keys or indices, so both sets start empty.
        final HashSet<TableInfo.ForeignKey> _foreignKeysAlarmsDbItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAlarmsDbItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAlarmsDbItem = new TableInfo("AlarmsDbItem", _columnsAlarmsDbItem, _foreignKeysAlarmsDbItem, _indicesAlarmsDbItem);
        final TableInfo _existingAlarmsDbItem = TableInfo.read(_db, "AlarmsDbItem");
        // Compares the expected description with the one read from the file. On a mismatch,
        // opening is aborted and both descriptions go into the message so the differing column can
        // be found.
        if (! _infoAlarmsDbItem.equals(_existingAlarmsDbItem)) {
          throw new IllegalStateException("Migration didn't properly handle AlarmsDbItem(com.melmetor.cbnradio.models.db.AlarmsDbItem).\n"
                  + " Expected:\n" + _infoAlarmsDbItem + "\n"
                  + " Found:\n" + _existingAlarmsDbItem);
        }
        // FeedsDbItem is keyed by the autoincrement id, so slNo is a plain NOT NULL column with
        // key position 0.
        final HashMap<String, TableInfo.Column> _columnsFeedsDbItem = new HashMap<String, TableInfo.Column>(5);
        _columnsFeedsDbItem.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsFeedsDbItem.put("slNo", new TableInfo.Column("slNo", "INTEGER", true, 0));
        _columnsFeedsDbItem.put("userId", new TableInfo.Column("userId", "TEXT", false, 0));
        _columnsFeedsDbItem.put("feed", new TableInfo.Column("feed", "TEXT", false, 0));
        _columnsFeedsDbItem.put("createdTime", new TableInfo.Column("createdTime", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFeedsDbItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFeedsDbItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFeedsDbItem = new TableInfo("FeedsDbItem", _columnsFeedsDbItem, _foreignKeysFeedsDbItem, _indicesFeedsDbItem);
        final TableInfo _existingFeedsDbItem = TableInfo.read(_db, "FeedsDbItem");
        if (! _infoFeedsDbItem.equals(_existingFeedsDbItem)) {
          throw new IllegalStateException("Migration didn't properly handle FeedsDbItem(com.melmetor.cbnradio.models.db.FeedsDbItem).\n"
                  + " Expected:\n" + _infoFeedsDbItem + "\n"
                  + " Found:\n" + _existingFeedsDbItem);
        }
        final HashMap<String, TableInfo.Column> _columnsFavoriteDbItem = new HashMap<String, TableInfo.Column>(4);
        _columnsFavoriteDbItem.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsFavoriteDbItem.put("stationId", new TableInfo.Column("stationId", "TEXT", false, 0));
        _columnsFavoriteDbItem.put("user", new TableInfo.Column("user", "TEXT", false, 0));
        _columnsFavoriteDbItem.put("createdTime", new TableInfo.Column("createdTime", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFavoriteDbItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFavoriteDbItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFavoriteDbItem = new TableInfo("FavoriteDbItem", _columnsFavoriteDbItem, _foreignKeysFavoriteDbItem, _indicesFavoriteDbItem);
        final TableInfo _existingFavoriteDbItem = TableInfo.read(_db, "FavoriteDbItem");
        if (! _infoFavoriteDbItem.equals(_existingFavoriteDbItem)) {
          throw new IllegalStateException("Migration didn't properly handle FavoriteDbItem(com.melmetor.cbnradio.models.db.FavoriteDbItem).\n"
                  + " Expected:\n" + _infoFavoriteDbItem + "\n"
                  + " Found:\n" + _existingFavoriteDbItem);
        }
        // InfoFeed and Station use TEXT primary keys, declared NOT NULL even though their other
        // TEXT columns are nullable.
        final HashMap<String, TableInfo.Column> _columnsInfoFeed = new HashMap<String, TableInfo.Column>(7);
        _columnsInfoFeed.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsInfoFeed.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsInfoFeed.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsInfoFeed.put("linkText", new TableInfo.Column("linkText", "TEXT", false, 0));
        _columnsInfoFeed.put("linkUrl", new TableInfo.Column("linkUrl", "TEXT", false, 0));
        _columnsInfoFeed.put("adRadioKeyword", new TableInfo.Column("adRadioKeyword", "TEXT", false, 0));
        _columnsInfoFeed.put("image", new TableInfo.Column("image", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysInfoFeed = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesInfoFeed = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoInfoFeed = new TableInfo("InfoFeed", _columnsInfoFeed, _foreignKeysInfoFeed, _indicesInfoFeed);
        final TableInfo _existingInfoFeed = TableInfo.read(_db, "InfoFeed");
        if (! _infoInfoFeed.equals(_existingInfoFeed)) {
          throw new IllegalStateException("Migration didn't properly handle InfoFeed(com.melmetor.cbnradio.models.InfoFeedsResponse.InfoFeed).\n"
                  + " Expected:\n" + _infoInfoFeed + "\n"
                  + " Found:\n" + _existingInfoFeed);
        }
        final HashMap<String, TableInfo.Column> _columnsStation = new HashMap<String, TableInfo.Column>(12);
        _columnsStation.put("stationId", new TableInfo.Column("stationId", "TEXT", true, 1));
        _columnsStation.put("stationName", new TableInfo.Column("stationName", "TEXT", false, 0));
        _columnsStation.put("stationDescription", new TableInfo.Column("stationDescription", "TEXT", false, 0));
        _columnsStation.put("stationLogo", new TableInfo.Column("stationLogo", "TEXT", false, 0));
        _columnsStation.put("station16x9Image", new TableInfo.Column("station16x9Image", "TEXT", false, 0));
        _columnsStation.put("station4x3Image", new TableInfo.Column("station4x3Image", "TEXT", false, 0));
        _columnsStation.put("stationAlbumArt", new TableInfo.Column("stationAlbumArt", "TEXT", false, 0));
        _columnsStation.put("stationPrimaryStream", new TableInfo.Column("stationPrimaryStream", "TEXT", false, 0));
        _columnsStation.put("stationBackupStream", new TableInfo.Column("stationBackupStream", "TEXT", false, 0));
        _columnsStation.put("stationMetadataUrl", new TableInfo.Column("stationMetadataUrl", "TEXT", false, 0));
        // Apart from the key, isFavorite is the only NOT NULL column in Station, matching its
        // INTEGER NOT NULL declaration in createAllTables.
        _columnsStation.put("isFavorite", new TableInfo.Column("isFavorite", "INTEGER", true, 0));
        _columnsStation.put("sOnDemandStationID", new TableInfo.Column("sOnDemandStationID", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStation = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStation = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStation = new TableInfo("Station", _columnsStation, _foreignKeysStation, _indicesStation);
        final TableInfo _existingStation = TableInfo.read(_db, "Station");
        if (! _infoStation.equals(_existingStation)) {
          throw new IllegalStateException("Migration didn't properly handle Station(com.melmetor.cbnradio.models.Station).\n"
                  + " Expected:\n" + _infoStation + "\n"
                  + " Found:\n" + _existingStation);
        }
      }
    }, "b48906e22da3b708af5df92e05da8d41", "5b6a1f105d0d910f326d9b4b8775a365");
    // The helper config carries the builder's context, the file name and the callback above. The
    // factory from the configuration then supplies the concrete SQLite helper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // These names are the tables the tracker watches for changes. A new table must be listed here
    // as well as in the create, drop, validate and clear code.
    return new InvalidationTracker(this, "AlarmsDbItem","FeedsDbItem","FavoriteDbItem","InfoFeed","Station");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread unless the builder allowed main-thread queries, because it
    // does several deletes plus a checkpoint and VACUUM.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All five deletes share one transaction, so either every table is emptied or, if one fails,
      // none is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `AlarmsDbItem`");
      _db.execSQL("DELETE FROM `FeedsDbItem`");
      _db.execSQL("DELETE FROM `FavoriteDbItem`");
      _db.execSQL("DELETE FROM `InfoFeed`");
      _db.execSQL("DELETE FROM `Station`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction sits in finally so a failed delete still rolls back. The checkpoint and
      // VACUUM after it run whether or not the deletes succeeded.
      super.endTransaction();
      // A full WAL checkpoint writes logged pages back into the main file, and VACUUM then
      // rebuilds the file to release freed pages. VACUUM cannot run inside a transaction, so it is
      // skipped when the caller still holds one open around this call.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public DaoAlarm daoAlarmAccess() {
    // Double-checked locking: the first read avoids the lock once the DAO exists, and the second
    // check inside synchronized stops two racing threads from each building one. All five
    // accessors lock on this database object.
    if (_daoAlarm != null) {
      return _daoAlarm;
    } else {
      synchronized(this) {
        if(_daoAlarm == null) {
          _daoAlarm = new DaoAlarm_Impl(this);
        }
        return _daoAlarm;
      }
    }
  }

  @Override
  public DaoFeed daoFeedAccess() {
    // Same double-checked creation as daoAlarmAccess, giving one DaoFeed_Impl per database
    // instance.
    if (_daoFeed != null) {
      return _daoFeed;
    } else {
      synchronized(this) {
        if(_daoFeed == null) {
          _daoFeed = new DaoFeed_Impl(this);
        }
        return _daoFeed;
      }
    }
  }

  @Override
  public DaoSaveFeed daoSaveFeedAccess() {
    // Same pattern again: one DaoSaveFeed_Impl per database, created on first call.
    if (_daoSaveFeed != null) {
      return _daoSaveFeed;
    } else {
      synchronized(this) {
        if(_daoSaveFeed == null) {
          _daoSaveFeed = new DaoSaveFeed_Impl(this);
        }
        return _daoSaveFeed;
      }
    }
  }

  @Override
  public DaoStation daoStationAccess() {
    // One DaoStation_Impl per database, built under the shared lock on first use.
    if (_daoStation != null) {
      return _daoStation;
    } else {
      synchronized(this) {
        if(_daoStation == null) {
          _daoStation = new DaoStation_Impl(this);
        }
        return _daoStation;
      }
    }
  }

  @Override
  public DaoFavorite daoFavoriteAccess() {
    // One DaoFavorite_Impl per database, built under the shared lock on first use.
    if (_daoFavorite != null) {
      return _daoFavorite;
    } else {
      synchronized(this) {
        if(_daoFavorite == null) {
          _daoFavorite = new DaoFavorite_Impl(this);
        }
        return _daoFavorite;
      }
    }
  }
}
