package com.melmetor.cbnradio;

import static com.melmetor.cbnradio.TestSupport.advance;
import static com.melmetor.cbnradio.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.melmetor.cbnradio.views.onboard.OnBoardActivity;
import com.melmetor.cbnradio.views.splash.SplashActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.server.CbnServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private CbnServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.stop();
        }
        TestSupport.resetApp();
    }

    @Test
    public void firstLaunchLeadsToOnboarding() throws Exception {
        server = TestSupport.startServer(0);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        advance(Duration.ofSeconds(3));
        idleUntil("the next screen", () -> shadowOf(splash.get()).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(OnBoardActivity.class.getName(), next.getComponent().getClassName());
    }
}
