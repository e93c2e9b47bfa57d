package com.melmetor.cbnradio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.melmetor.cbnradio.helpers.AppController;
import com.melmetor.cbnradio.helpers.PreferenceManager;
import com.melmetor.cbnradio.models.db.CBNDatabase;
import com.melmetor.cbnradio.services_new.AudioPlayerService;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.server.CbnServer;

/**
 * What the tests share: the stand-in server on a free port (with cbn.server pointing at it), a
 * wait that runs the main looper, and a reset of the app's singletons, which outlive one test in
 * Robolectric's class loader.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static CbnServer startServer(int minimumBuild) throws Exception {
        return startServer(minimumBuild, Clock.systemUTC());
    }

    /**
     * The clock decides the song on air: the Superbook playlist starts over every 850 s, with
     * "This Little Light of Mine" from 0 s and an ad break from 180 s.
     */
    public static CbnServer startServer(int minimumBuild, Clock clock) throws Exception {
        CbnServer server = new CbnServer(0, minimumBuild, Paths.get("stubs/server"), clock);
        server.start();
        System.setProperty(AppController.SERVER_PROPERTY, "http://127.0.0.1:" + server.getPort());
        return server;
    }

    /**
     * Runs the main looper (Volley, Room and AsyncTask deliver there) until the condition holds.
     */
    public static void idleUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /**
     * Moves the main looper's clock on, for the splash timer and the gateway's 3 s hold.
     */
    public static void advance(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * The device's part of binding: the player service that HomeActivity binds is created here.
     */
    public static AudioPlayerService providePlayerService() {
        AudioPlayerService service = Robolectric.buildService(AudioPlayerService.class).create().get();
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, AudioPlayerService.class), service.onBind(null));
        return service;
    }

    public static void resetApp() throws Exception {
        CBNDatabase database = (CBNDatabase) staticField(CBNDatabase.class, "INSTANCE").get(null);
        if (database != null) {
            database.close();
        }
        staticField(CBNDatabase.class, "INSTANCE").set(null, null);
        staticField(PreferenceManager.class, "instance").set(null, null);
        staticField(AudioPlayerService.class, "playbackStateBackUp").set(null, AudioPlayerService.STATE_NONE);
        AppController.blocked = true;
        AppController.isPassedFromGateway = false;
        System.clearProperty(AppController.SERVER_PROPERTY);
    }

    /**
     * A clock that a test sets, for the server's playlists.
     */
    public static final class MutableClock extends Clock {
        private volatile long seconds;

        public MutableClock(long seconds) {
            this.seconds = seconds;
        }

        public void setSeconds(long seconds) {
            this.seconds = seconds;
        }

        @Override
        public ZoneId getZone() {
            return ZoneOffset.UTC;
        }

        @Override
        public Clock withZone(ZoneId zone) {
            return this;
        }

        @Override
        public Instant instant() {
            return Instant.ofEpochSecond(seconds);
        }
    }

    private static Field staticField(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
