/*
 * Launches the splash activity and checks that its screen event reaches Firebase measurement and
 * that analytics log lines for it appear. A measurement listener collects events by name, and the
 * test polls until the screen event arrives before checking the rest.
 */
package com.melmetor.cbnradio;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Bundle;

import com.google.android.gms.measurement.api.AppMeasurementSdk;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.melmetor.cbnradio.views.splash.SplashActivity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubs.server.CbnServer;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private CbnServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        server = TestSupport.startServer(0);
        // what the device grants at install time
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        TestSupport.resetApp();
    }

    @Test
    public void screenEventsReachFirebaseAndBraze() throws Exception {
        // A concurrent map is used because measurement events may be delivered on a thread other
        // than the test's.
        Map<String, Bundle> events = new ConcurrentHashMap<>();
        AppMeasurementSdk.getInstance(RuntimeEnvironment.getApplication())
                .registerOnMeasurementEventListener((origin, name, params, timestamp) -> events.put(name, params));

        Robolectric.buildActivity(SplashActivity.class).setup();

        // The event is logged asynchronously, so the test waits for it before reading its
        // parameters.
        TestSupport.idleUntil("the screen event", () -> events.containsKey("load_screen"));
        assertTrue(events.get("load_screen").getString("screen_name").equals("Splash"));
        assertNotNull(FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).getFirebaseInstanceId());
        // The two other analytics libraries are checked only through what they write to the log
        // under their tags.
        assertTrue(ShadowLog.getLogsForTag("Appboy").stream().anyMatch(log -> log.msg.equals("custom event Splash")));
        assertTrue(ShadowLog.getLogsForTag("Adobe_Analytics").stream().anyMatch(log -> log.msg.contains("\"cbn.visitorType\":\"New\"")));
    }
}
