/*
 * Room database stored as "cbn-db", built once per process through getDatabase and exposing five
 * DAOs whose implementations Room generates. Three migrations step the schema forward one version
 * at a time, so a device at version 2 runs 2 to 3, then 3 to 4, then 4 to 5: the first adds the
 * feed and favorite tables, the second the InfoFeed and Station tables, the third renames the
 * alarm table.
 */
package com.melmetor.cbnradio.models.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public abstract class CBNDatabase extends RoomDatabase {
    /**
     * volatile makes the instance written inside the synchronized block fully visible to threads
     * that read it in the unlocked first check.
     */
    private static volatile CBNDatabase INSTANCE;

    static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            String sql = "CREATE TABLE IF NOT EXISTS FeedsDbItem (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    "slNo INTEGER NOT NULL," +
                    "userId TEXT," +
                    "feed TEXT," +
                    "createdTime INTEGER NOT NULL)";

            String sql2 = "CREATE TABLE IF NOT EXISTS FavoriteDbItem (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    "stationId TEXT," +
                    "user TEXT," +
                    "createdTime INTEGER NOT NULL)";

            database.execSQL(sql);
            database.execSQL(sql2);

            // Drops the old FeedDBItem table; the table created above is FeedsDbItem, a different
            // name, so it is not affected.
            database.execSQL("DROP TABLE IF EXISTS  " + "FeedDBItem");
        }
    };

    static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            String sql = "CREATE TABLE IF NOT EXISTS InfoFeed (" +
                    "id TEXT PRIMARY KEY NOT NULL," +
                    "title TEXT," +
                    "description TEXT," +
                    "linkText TEXT," +
                    "linkUrl TEXT," +
                    "adRadioKeyword TEXT," +
                    "image TEXT)";

            // Room checks the migrated schema against its entities after migrating, so these
            // column names, types and NOT NULL flags must match the Station entity or opening the
            // database fails.
            String sql2 = "CREATE TABLE IF NOT EXISTS Station (" +
                    "stationId TEXT PRIMARY KEY NOT NULL," +
                    "stationName TEXT," +
                    "sOnDemandStationID TEXT," +
                    "stationDescription TEXT," +
                    "stationLogo TEXT," +
                    "station16x9Image TEXT," +
                    "station4x3Image TEXT," +
                    "stationAlbumArt TEXT," +
                    "stationPrimaryStream TEXT,"+
                    "stationBackupStream TEXT,"+
                    "isFavorite INTEGER NOT NULL," +
                    "stationMetadataUrl TEXT)";

            database.execSQL(sql);
            database.execSQL(sql2);
        }
    };

    static final Migration MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {

            // Renaming keeps existing rows; only the table name changes.
            database.execSQL("ALTER TABLE `AlarmDbItem` RENAME TO `AlarmsDbItem`");
        }
    };

    public static CBNDatabase getDatabase(final Context context) {
        if (INSTANCE == null) {
            synchronized (CBNDatabase.class) {
                // Second check inside the lock: if two threads both saw null, the one that enters
                // second finds the instance already built and returns it instead of building
                // another; later calls ignore their context argument.
                if (INSTANCE == null) {
                    INSTANCE = Room.databaseBuilder(context, CBNDatabase.class, "cbn-db")
                            .addMigrations(MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5)
                            .build();
                }
            }
        }
        return INSTANCE;
    }

    public abstract DaoFavorite daoFavoriteAccess();

    public abstract DaoFeed daoFeedAccess();

    public abstract DaoSaveFeed daoSaveFeedAccess();

    public abstract DaoAlarm daoAlarmAccess();

    public abstract DaoStation daoStationAccess();

}
