/*
 * Plays stations through AudioPlayerService from HomeActivity and checks the player bar, the
 * player notification and the MediaPlayer that ShadowMediaPlayer creates. setUp starts the stub
 * server on a MutableClock, registers the stream addresses and records each created MediaPlayer,
 * so the last one recorded is the current stream. Notification actions are delivered by calling
 * onStartCommand with the PendingIntent's saved intent. The tests cover play, pause and skip, and
 * sharing the song from the more sheet, including during an ad break and through the gateway. They
 * also cover an alarm broadcast that starts playback and stores the alarm off, and failover to a
 * backup stream.
 */
package com.melmetor.cbnradio;

import static com.melmetor.cbnradio.TestSupport.advance;
import static com.melmetor.cbnradio.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.TextView;


import com.google.gson.Gson;
import com.melmetor.cbnradio.components.AlarmBroadcastReceiver;
import com.melmetor.cbnradio.helpers.AppController;
import com.melmetor.cbnradio.helpers.Utilities;
import com.melmetor.cbnradio.models.Alarm;
import com.melmetor.cbnradio.models.db.AlarmsDbItem;
import com.melmetor.cbnradio.models.db.CBNDatabase;
import com.melmetor.cbnradio.services_new.AudioPlayerService;
import com.melmetor.cbnradio.views.home.HomeActivity;
import com.melmetor.cbnradio.views.more.MoreFragment;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubs.server.CbnServer;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * Clock passed to the stub server. Tests move it with setSeconds to change what is reported as
     * playing; the start value plus 200 gives the ad break the later waits expect.
     */
    private final TestSupport.MutableClock clock = new TestSupport.MutableClock(850 * 1000);
    /**
     * Filled by the create listener in creation order. Skipping or failover creates another
     * player, so the newest stream is always the last entry.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private CbnServer server;
    private AudioPlayerService service;
    private HomeActivity home;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        server = TestSupport.startServer(0, clock);
        TestSupport.registerStreams(server);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        service = TestSupport.providePlayerService();
        notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        TestSupport.resetApp();
    }

    /**
     * Stream address the server gives for a station; backup selects the fallback stream rather
     * than the main one.
     */
    private String stream(String station, boolean backup) {
        return TestSupport.stream(server, station, backup);
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /**
     * The notification with id 101, which in these tests carries the song and the play/pause and
     * skip actions.
     */
    private Notification player() {
        return shadowOf(notifications).getNotification(101);
    }

    /**
     * The device's part: a notification action's PendingIntent reaches the service.
     */
    private void press(PendingIntent action) {
        // The saved intent is exactly what the notification action carries; flags 0 and start id 1
        // are fixed values.
        service.onStartCommand(shadowOf(action).getSavedIntent(), 0, 1);
    }

    @Test
    public void aTapOnTheStationPlaysItAndShowsTheCurrentSong() throws Exception {
        TestSupport.tapSuperbookStation(home, server);
        idleUntil("the current song", () -> text(R.id.tv_player_song).equals("This Little Light of Mine"));

        assertEquals("Superbook Radio", text(R.id.tv_player_station));
        assertEquals("The Superbook Kids", text(R.id.tv_player_artist));
        // The last created player must be playing, and its data source must be the main stream,
        // not the backup.
        MediaPlayer playing = players.get(players.size() - 1);
        assertTrue(playing.isPlaying());
        assertEquals(DataSource.toDataSource(stream("superbook", false)), shadowOf(playing).getDataSource());
        assertEquals("This Little Light of Mine", player().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("The Superbook Kids", player().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void pausePlayAndSkipFromTheBarAndTheNotification() throws Exception {
        TestSupport.tapSuperbookStation(home, server);
        idleUntil("the current song", () -> text(R.id.tv_player_song).equals("This Little Light of Mine"));

        // Pausing from the bar must stop the player and turn the notification's first action into
        // play, so the bar and the notification follow one service state.
        home.findViewById(R.id.iv_play_pause).performClick();
        assertEquals(AudioPlayerService.STATE_PAUSED, service.getState());
        assertFalse(players.get(players.size() - 1).isPlaying());
        assertEquals("play", player().actions[0].title.toString());

        // actions[0] toggles between play and pause, and actions[1] skips to the next station,
        // whose stream becomes the newest player.
        press(player().actions[0].actionIntent);
        assertEquals(AudioPlayerService.STATE_PLAYING, service.getState());
        assertEquals("pause", player().actions[0].title.toString());

        press(player().actions[1].actionIntent);
        idleUntil("the next station", () -> text(R.id.tv_player_station).equals("Worship Kids"));
        // The song text may arrive after the station name, so a second wait checks that it is no
        // longer empty.
        idleUntil("its song", () -> text(R.id.tv_player_song).length() > 0);
        assertEquals(DataSource.toDataSource(stream("worship", false)), shadowOf(players.get(players.size() - 1)).getDataSource());
    }

    /**
     * Opens the sheet from the bar and waits for the fragment with the tag MoreFragment. The zero
     * advance lets its view be created before callers read it.
     */
    private MoreFragment openMoreSheet() throws InterruptedException {
        home.findViewById(R.id.iv_player_more).performClick();
        idleUntil("the more sheet", () -> home.getSupportFragmentManager().findFragmentByTag("MoreFragment") != null);
        advance(Duration.ZERO);
        return (MoreFragment) home.getSupportFragmentManager().findFragmentByTag("MoreFragment");
    }

    /**
     * Consumes the next started activity, requires it to be an ACTION_CHOOSER, and returns the
     * text of the intent it wraps.
     */
    private String shared() {
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void theMoreSheetShowsTheSongAndSharesIt() throws Exception {
        AppController.blocked = false; // a parent has switched the gateway off
        TestSupport.tapSuperbookStation(home, server);
        idleUntil("the current song", () -> text(R.id.tv_player_song).equals("This Little Light of Mine"));

        MoreFragment sheet = openMoreSheet();
        assertEquals("This Little Light of Mine", ((TextView) sheet.getView().findViewById(R.id.tv_station)).getText().toString());
        assertEquals("The Superbook Kids", ((TextView) sheet.getView().findViewById(R.id.tv_album)).getText().toString());
        sheet.getView().findViewById(R.id.tv_share).performClick();
        assertTrue(shared().startsWith("I’m listening to This Little Light of Mine by The Superbook Kids on Superbook Radio!"));

        // during the ad break that follows, the song before it is shared
        clock.setSeconds(850 * 1000 + 200);
        // Thirty seconds of looper time lets scheduled updates run and pick up the ad break from
        // the moved clock.
        advance(Duration.ofSeconds(30));
        idleUntil("the ad break", () -> text(R.id.tv_player_song).equals("Ad Break"));
        openMoreSheet().getView().findViewById(R.id.tv_share).performClick();
        assertTrue(shared().startsWith("I’m listening to This Little Light of Mine by The Superbook Kids"));

        // and through the parental gateway, which opens after the sheet has closed
        AppController.blocked = true;
        // With blocked set, Share opens the gateway. A full hold followed by No on the confirm
        // dialog keeps the gateway on and still lets the share go through.
        openMoreSheet().getView().findViewById(R.id.tv_share).performClick();
        TestSupport.holdTriangle(Duration.ofSeconds(3));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_no).performClick();
        assertTrue(shared().startsWith("I’m listening to This Little Light of Mine by The Superbook Kids"));
    }

    @Test
    public void sharingBeforeAnySongIsKnownSaysTheStationDidNotStart() throws Exception {
        AppController.blocked = false;
        // The clock is set before the first tap, so the first thing heard is the ad break and no
        // earlier song exists to share.
        clock.setSeconds(850 * 1000 + 200);
        TestSupport.tapSuperbookStation(home, server);
        idleUntil("the ad break", () -> text(R.id.tv_player_song).equals("Ad Break"));

        openMoreSheet().getView().findViewById(R.id.tv_share).performClick();

        assertEquals("Station did not start playing.", ShadowToast.getTextOfLatestToast());
        // No chooser is started; the toast alone reports the problem.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void anAlarmPlaysTheSuperbookStationAndIsThenStoredOff() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the home screen has cached the station list
        TestSupport.awaitSuperbookStation(home, server);
        // One-shot alarm with slNo 4; the service is expected to turn record 4 off later.
        Alarm alarm = new Gson().fromJson("{\"slNo\":4,\"hour\":7,\"minute\":0,\"repeatOn\":false,\"alarmOn\":true}", Alarm.class);
        Executors.newSingleThreadExecutor().submit(() ->
                CBNDatabase.getDatabase(context).daoAlarmAccess().insertOnlySingleRecord(Utilities.alarmToDb(alarm))).get();

        // The broadcast carries a Bundle under STATION_BUNDLE, with the Alarm parcelable inside it
        // under ALARM.
        Bundle stationBundle = new Bundle();
        stationBundle.putParcelable("ALARM", alarm);
        context.sendBroadcast(new Intent(context, AlarmBroadcastReceiver.class).putExtra("STATION_BUNDLE", stationBundle));
        advance(Duration.ZERO);
        // Drains started services until the one with ACTION_ALARM and skips any others. If none
        // matches, getNextStartedService returns null and the loop fails with a
        // NullPointerException.
        Intent started;
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!AudioPlayerService.ACTION_ALARM.equals(started.getAction()));
        // The started intent is handed to the provided service instance by hand.
        service.onStartCommand(started, 0, 1);

        idleUntil("the alarm playing", () -> service.getState() == AudioPlayerService.STATE_PLAYING);
        assertEquals("Superbook Radio", service.getStation().getStationName());
        // The alarm has its own notification, id 104, with the title Alarm.
        assertEquals("Alarm", shadowOf(notifications).getNotification(104).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Each poll reads record 4 on another thread. Any exception is rethrown as an
        // AssertionError, so the wait fails instead of polling again.
        idleUntil("the alarm stored off", () -> {
            try {
                AlarmsDbItem stored = Executors.newSingleThreadExecutor().submit(
                        () -> CBNDatabase.getDatabase(context).daoAlarmAccess().getSingleRecord(4)).get();
                return !new Gson().fromJson(stored.getAlarm(), Alarm.class).isAlarmOn();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // swiping the alarm notification away stops it
        press(shadowOf(notifications).getNotification(104).deleteIntent);
        // The delete intent must stop playback and remove notification 104.
        assertEquals(AudioPlayerService.STATE_STOPPED, service.getState());
        assertNull(shadowOf(notifications).getNotification(104));
    }

    @Test
    public void aFailingStreamMovesToTheBackupStream() throws Exception {
        // Opening the main stream throws IOException, so reaching STATE_PLAYING means the service
        // moved on. The newest player's source must be the backup stream.
        ShadowMediaPlayer.addException(DataSource.toDataSource(stream("superbook", false)), new IOException("unreachable"));
        TestSupport.tapSuperbookStation(home, server);
        idleUntil("playback", () -> service.getState() == AudioPlayerService.STATE_PLAYING);

        assertEquals(DataSource.toDataSource(stream("superbook", true)), shadowOf(players.get(players.size() - 1)).getDataSource());
    }
}
