/*
 * Checks the app database directly: a file at an old schema version must open migrated with its
 * alarm rows intact, and saving a feed under a stored id must replace its row. DAO calls run on a
 * single-thread executor while the test blocks on get(), which also rethrows any failure from that
 * thread.
 */
package com.melmetor.cbnradio;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.melmetor.cbnradio.models.db.AlarmsDbItem;
import com.melmetor.cbnradio.models.db.CBNDatabase;
import com.melmetor.cbnradio.models.db.DaoSaveFeed;
import com.melmetor.cbnradio.models.db.FeedsDbItem;

import java.util.List;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.resetApp();
    }

    @Test
    public void versionTwoFileOpensAtVersionFiveWithItsAlarms() throws Exception {
        TestSupport.resetApp();
        Context context = RuntimeEnvironment.getApplication();
        // The database folder may not exist yet in a fresh app, and creating the file needs it.
        context.getDatabasePath("cbn-db").getParentFile().mkdirs();
        try (SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("cbn-db"), null)) {
            // The tables are written by hand and the file is marked version 2, so opening it
            // through the app must run the migrations.
            old.execSQL("CREATE TABLE AlarmDbItem (slNo INTEGER NOT NULL, alarm TEXT, createdTime INTEGER NOT NULL, PRIMARY KEY(slNo))");
            old.execSQL("CREATE TABLE FeedDBItem (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, feed TEXT)");
            old.execSQL("INSERT INTO AlarmDbItem VALUES (7, '{\"slNo\":7,\"hour\":8}', 100), (9, '{\"slNo\":9,\"hour\":9}', 200)");
            old.setVersion(2);
        }

        List<AlarmsDbItem> alarms = Executors.newSingleThreadExecutor().submit(
                () -> CBNDatabase.getDatabase(context).daoAlarmAccess().fetchAllData()).get();

        // Both rows survive, with the row whose slNo is 9 first and the one whose slNo is 7
        // second.
        assertEquals(2, alarms.size());
        assertEquals(9, alarms.get(0).getSlNo());
        assertEquals("{\"slNo\":7,\"hour\":8}", alarms.get(1).getAlarm());
        // After migration the open database reports version 5.
        assertEquals(5, CBNDatabase.getDatabase(context).getOpenHelper().getReadableDatabase().getVersion());
    }

    @Test
    public void savingAFeedUnderAnIdThatIsStoredReplacesItsRow() throws Exception {
        TestSupport.resetApp();
        DaoSaveFeed saved = CBNDatabase.getDatabase(RuntimeEnvironment.getApplication()).daoSaveFeedAccess();
        FeedsDbItem item = new FeedsDbItem();
        item.setId(3);
        item.setSlNo(12);
        item.setUserId("5001");
        item.setFeed("first");
        Executors.newSingleThreadExecutor().submit(() -> {
            saved.insertOnlySingleRecord(item);
            item.setFeed("second");
            // Inserting the same id again with new feed text must replace the row rather than add
            // one.
            saved.insertOnlySingleRecord(item);
        }).get();

        List<FeedsDbItem> rows = Executors.newSingleThreadExecutor().submit(() -> saved.fetchAllData()).get();
        assertEquals(1, rows.size());
        assertEquals("second", rows.get(0).getFeed());
    }
}
