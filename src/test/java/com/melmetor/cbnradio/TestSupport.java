package com.melmetor.cbnradio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;

import com.melmetor.cbnradio.helpers.AppController;
import com.melmetor.cbnradio.helpers.PreferenceManager;
import com.melmetor.cbnradio.models.db.CBNDatabase;
import com.melmetor.cbnradio.services_new.AudioPlayerService;
import com.melmetor.cbnradio.views.stations.StationsAdapter;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.sun.net.httpserver.HttpServer;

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
     * A server on a free port that gives every request this answer and keeps the last request's
     * body.
     */
    public static HttpServer serve(int status, String answer, AtomicReference<String> lastBody) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            lastBody.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    /**
     * Presses the open gateway dialog's triangle for that long; under 3 s the press is released.
     */
    public static void holdTriangle(Duration duration) {
        advance(Duration.ZERO);
        View triangle = ShadowDialog.getLatestDialog().findViewById(R.id.ivTriangle);
        long now = SystemClock.uptimeMillis();
        triangle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        advance(duration);
        if (duration.getSeconds() < 3) {
            triangle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        }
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

    /**
     * The device's part of playback: each station's streams can be played.
     */
    public static void registerStreams(CbnServer server) {
        for (String station : new String[]{"superbook", "worship", "news"}) {
            for (boolean backup : new boolean[]{false, true}) {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream(server, station, backup)),
                        new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
            }
        }
    }

    public static String stream(CbnServer server, String station, boolean backup) {
        return "http://127.0.0.1:" + server.getPort() + "/files/tone.wav?station=" + station + (backup ? "&backup=1" : "");
    }

    /**
     * Waits until the home list shows the Superbook station as this test's server sent it (the
     * list first shows what the database cached); the home screen has then cached it too.
     */
    public static View awaitSuperbookStation(Activity home, CbnServer server) throws InterruptedException {
        RecyclerView list = home.findViewById(R.id.recycler_view);
        String primaryStream = stream(server, "superbook", false);
        View[] card = new View[1];
        idleUntil("the Superbook station", () -> {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
            RecyclerView.ViewHolder station = row == null ? null
                    : ((RecyclerView) row.itemView.findViewById(R.id.rv_stations)).findViewHolderForAdapterPosition(0);
            card[0] = station == null ? null : station.itemView.findViewById(R.id.card_image);
            return station != null && primaryStream.equals(((StationsAdapter.ViewHolder) station).item.getStationPrimaryStream());
        });
        return card[0];
    }

    public static void tapSuperbookStation(Activity home, CbnServer server) throws InterruptedException {
        awaitSuperbookStation(home, server).performClick();
    }

    /**
     * A tap on the item with this title in the popup menu that is open.
     */
    public static void clickPopupMenuItem(String title) {
        shadowOf(Looper.getMainLooper()).idle();
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        ListView menu = findListView(windows.get(windows.size() - 1));
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (title.equals(((MenuItem) menu.getAdapter().getItem(i)).getTitle().toString())) {
                menu.performItemClick(menu.getChildAt(i), i, menu.getAdapter().getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    private static ListView findListView(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findListView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The device's part of animations that move on while the screen is drawn (the drawer's slide):
     * draws a frame every 16 ms. Needs the native graphics mode.
     */
    public static void renderFrames(Activity activity, Duration duration) {
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (long elapsed = 0; elapsed < duration.toMillis(); elapsed += 16) {
            advance(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    /**
     * Stops what an earlier test left running (its requests and database writes), then forgets the
     * singletons and the database.
     */
    public static void resetApp() throws Exception {
        if (AppController.getInstance() != null) {
            RequestQueue queue = (RequestQueue) field(AppController.class, "mRequestQueue").get(AppController.getInstance());
            if (queue != null) {
                queue.cancelAll(request -> true);
                queue.stop();
            }
        }
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long deadline = System.currentTimeMillis() + 5_000;
        while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        CBNDatabase database = (CBNDatabase) field(CBNDatabase.class, "INSTANCE").get(null);
        if (database != null) {
            database.close();
        }
        field(CBNDatabase.class, "INSTANCE").set(null, null);
        // the view model factory keeps the first test's application, and with it that test's database
        field(ViewModelProvider.AndroidViewModelFactory.class, "sInstance").set(null, null);
        // the file provider keeps the first test's storage folders
        ((Map<?, ?>) field(FileProvider.class, "sCache").get(null)).clear();
        RuntimeEnvironment.getApplication().deleteDatabase("cbn-db");
        field(PreferenceManager.class, "instance").set(null, null);
        field(AudioPlayerService.class, "playbackStateBackUp").set(null, AudioPlayerService.STATE_NONE);
        AppController.blocked = true;
        AppController.isPassedFromGateway = false;
        System.clearProperty(AppController.SERVER_PROPERTY);
    }

    /**
     * The screen in the home screen's container, once pending transactions have run.
     */
    public static Fragment screen(FragmentActivity home) {
        advance(Duration.ZERO);
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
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

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
