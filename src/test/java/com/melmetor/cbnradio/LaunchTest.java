/*
 * Exercises SplashActivity start-up against the stub server: onboarding on first launch, home
 * afterwards, a server-worded update dialog, and a non-cancelable Retry dialog when the check
 * fails. launch builds the splash, advances three seconds of looper time, then waits for the next
 * started activity and returns it. The first-launch test seeds two alarms in the database off the
 * main thread. After launch it checks both the AlarmManager schedule and the on/off flag stored
 * for each alarm.
 */
package com.melmetor.cbnradio;

import static com.melmetor.cbnradio.TestSupport.advance;
import static com.melmetor.cbnradio.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.melmetor.cbnradio.helpers.PreferenceManager;
import com.melmetor.cbnradio.helpers.Utilities;
import com.melmetor.cbnradio.models.Alarm;
import com.melmetor.cbnradio.models.db.AlarmsDbItem;
import com.melmetor.cbnradio.models.db.CBNDatabase;
import com.melmetor.cbnradio.views.home.HomeActivity;
import com.melmetor.cbnradio.views.onboard.OnBoardActivity;
import com.melmetor.cbnradio.views.splash.SplashActivity;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.CbnServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private CbnServer server;
    /**
     * Application context shared by the database and preference calls.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        // server stays null if startServer throws, and tearDown must not add a
        // NullPointerException to that failure.
        if (server != null) {
            server.stop();
        }
        TestSupport.resetApp();
    }

    /**
     * Runs work on a new single-thread executor and blocks for its result, which keeps database
     * calls off the main thread.
     */
    private static <T> T offMainThread(Callable<T> work) throws Exception {
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    /**
     * The three-second advance lets timed main-looper work run, and idleUntil covers work
     * finishing on other threads. peek leaves the intent in place, so the following get still
     * returns it.
     */
    private Intent launch() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        advance(Duration.ofSeconds(3));
        idleUntil("the next screen", () -> shadowOf(splash.get()).peekNextStartedActivity() != null);
        return shadowOf(splash.get()).getNextStartedActivity();
    }

    @Test
    public void firstLaunchReschedulesAlarmsAndOpensOnboarding() throws Exception {
        server = TestSupport.startServer(0);
        Gson gson = new Gson();
        // A repeating alarm that is on, with two selected days; it must stay on and be scheduled.
        Alarm weekly = gson.fromJson("{\"slNo\":1,\"hour\":7,\"minute\":30,\"repeatOn\":true,\"alarmOn\":true,\"selectedDays\":[2,4]}", Alarm.class);
        // A one-shot alarm that the assertions below expect to be neither scheduled nor left on.
        Alarm pastOnce = gson.fromJson("{\"slNo\":2,\"hour\":6,\"minute\":0,\"ringingTime\":1000,\"repeatOn\":false,\"alarmOn\":true}", Alarm.class);
        offMainThread(() -> {
            CBNDatabase.getDatabase(context).daoAlarmAccess().insertOnlySingleRecord(Utilities.alarmToDb(weekly));
            CBNDatabase.getDatabase(context).daoAlarmAccess().insertOnlySingleRecord(Utilities.alarmToDb(pastOnce));
            return null;
        });

        Intent next = launch();

        assertEquals(OnBoardActivity.class.getName(), next.getComponent().getClassName());
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // the weekly alarm rings on Monday (slot 12) and Wednesday (slot 14); the past one-shot alarm not at all
        assertEquals(2, shadowOf(alarmManager).getScheduledAlarms().size());
        List<AlarmsDbItem> stored = offMainThread(() -> CBNDatabase.getDatabase(context).daoAlarmAccess().fetchAllData());
        // The stored alarm with slNo 1 must be on and any other must be off; for example, slNo 2
        // expects false for isAlarmOn.
        for (AlarmsDbItem item : stored) {
            Alarm alarm = gson.fromJson(item.getAlarm(), Alarm.class);
            assertEquals(alarm.getSlNo() == 1, alarm.isAlarmOn());
        }
    }

    @Test
    public void laterLaunchOpensHome() throws Exception {
        server = TestSupport.startServer(0);
        // Clearing the first-launch flag is the only difference from the first test, and it sends
        // the splash to HomeActivity.
        PreferenceManager.getInstance(context).setFirstTimeLaunch(false);

        assertEquals(HomeActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void requiredUpdateShowsTheServersMessage() throws Exception {
        server = TestSupport.startServer(200);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // The dialog text comes from the server, so it appears only once the update check has
        // returned.
        idleUntil("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("A new version of Superbook Radio is available. Please update to keep listening.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // The positive button must open an ACTION_VIEW intent for the update page. Three more
        // seconds then start nothing, so the splash does not move on while an update is pending.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        advance(Duration.ZERO);

        Intent store = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("/files/articles/update.html"));
        advance(Duration.ofSeconds(3));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void failedUpdateCheckOffersRetry() throws Exception {
        server = TestSupport.startServer(0);
        // The server is stopped before the splash starts, so the update check cannot connect.
        server.stop();
        Robolectric.buildActivity(SplashActivity.class).setup();
        idleUntil("the error dialog", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Retry", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The error dialog must not be dismissible with Back or an outside tap.
        assertFalse(shadowOf((Dialog) dialog).isCancelable());
    }
}
