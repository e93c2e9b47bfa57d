/*
 * Streams a radio station and reports each change of station, song or playback state. Clients bind
 * through LocalBinder, set a listener and the skip list, and call playStation. startStream
 * prepares a MediaPlayer in the background. onPrepared then starts sound and begins polling the
 * metadata link every 30 seconds, and onError falls back to the backup stream once. Every state
 * change passes through setState, which updates the notification and then the listener.
 * Notification and alarm actions arrive as start intents through onStartCommand. The playback
 * state is a static field shared across service instances.
 */
package com.melmetor.cbnradio.services_new;

import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.android.volley.Request;
import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.analytics.CBNFireBaseAnalytics;
import com.melmetor.cbnradio.helpers.AppController;
import com.melmetor.cbnradio.helpers.PreferenceManager;
import com.melmetor.cbnradio.models.Alarm;
import com.melmetor.cbnradio.models.Error;
import com.melmetor.cbnradio.models.OnDemandSong;
import com.melmetor.cbnradio.models.Song;
import com.melmetor.cbnradio.models.Station;
import com.melmetor.cbnradio.models.db.CBNDatabase;
import com.melmetor.cbnradio.services.IBaseService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays a station's stream with MediaPlayer, falling back to its backup stream when the primary
 * one fails, and keeps the station's current song from its metadata link. It shows the player
 * notification and handles the notification's actions, and it rings the alarms that
 * AlarmBroadcastReceiver hands on.
 */
public class AudioPlayerService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
    /**
     * onStartCommand compares the intent action with these exact strings; an intent with any other
     * action is ignored.
     */
    public static final String ACTION_PLAY = "com.fingent.lib.action.PLAY";
    public static final String ACTION_PAUSE = "com.fingent.lib.action.PAUSE";
    public static final String ACTION_SKIP = "com.fingent.lib.action.SKIP";
    public static final String ACTION_DISMISS = "com.fingent.lib.action.DISMISS";
    public static final String ACTION_DEFAULT_ALARM_OFF = "com.fingent.lib.action.DEFAULTALARMOFF";
    public static final String ACTION_ALARM = "com.fingent.lib.action.ALARM";

    /**
     * Playback states as PlayerNotification reads them: 3, 4 and 5 are the states without sound.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_BUFFERING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_STOPPED = 4;
    public static final int STATE_ERROR = 5;

    /**
     * Static, so the state belongs to the class, not to one service object, and getState still
     * reports the last value after the service is destroyed within the same process.
     */
    static int playbackStateBackUp = STATE_NONE;
    /**
     * This player shows no video ads, so this stays false.
     */
    static boolean VideoAdShowing = false;
    /**
     * In this class these are written only by songsFetched and are not cleared when playback
     * stops.
     */
    static String MSong = "";
    static String MArtist = "";

    /**
     * Wait between metadata polls: 30000 ms, which is 30 seconds.
     */
    private static final long METADATA_INTERVAL_MS = 30000;

    private final IBinder binder = new LocalBinder();
    /**
     * Tied to the main looper, so metadata polls run on the main thread, where the player
     * callbacks and listener calls also run.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable, so removeCallbacks(metadataRefresh) always finds the poll that was posted
     * and at most one poll chain is waiting.
     */
    private final Runnable metadataRefresh = this::fetchMetadata;
    private final Gson gson = new Gson();
    private MediaSessionCompat mediaSession;
    private MediaPlayer mediaPlayer;
    /**
     * Starts empty, so skip returns at once until setStations or an alarm gives it a list.
     */
    private List<Station> stations = new ArrayList<>();
    private Station station;
    private Song currentSong;
    private String previousStation;
    /**
     * Reset by playStation, so each station gets at most one move to its backup stream.
     */
    private boolean usingBackupStream;
    /**
     * While true, updateNotification does nothing, so the alarm notification is not replaced by
     * the player notification.
     */
    private boolean alarmPlaying;
    /**
     * Chooses between showing a new notification and updating the one already shown; dismiss sets
     * it back to false.
     */
    private boolean notificationShown;
    private PlayerListener listener;

    /**
     * Told of every change of the station, its song or the playback state.
     */
    public interface PlayerListener {
        void onPlayerChanged(Station station, Song song, int state);
    }

    public class LocalBinder extends Binder {
        public AudioPlayerService getService() {
            return AudioPlayerService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mediaSession = new MediaSessionCompat(this, "CBNRadio");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent can be null; a null or unknown action does nothing.
        String action = intent == null ? null : intent.getAction();
        if (ACTION_PLAY.equals(action)) {
            play();
        } else if (ACTION_PAUSE.equals(action)) {
            pause();
        } else if (ACTION_SKIP.equals(action)) {
            skip();
        } else if (ACTION_DISMISS.equals(action)) {
            dismiss();
        } else if (ACTION_DEFAULT_ALARM_OFF.equals(action)) {
            stopAlarm();
        } else if (ACTION_ALARM.equals(action)) {
            // The alarm comes in as the parcelable extra "ALARM" and may be null; ringAlarm checks
            // it.
            ringAlarm(intent.getParcelableExtra("ALARM"));
        }
        // START_NOT_STICKY: the system does not restart the service on its own after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Drops any pending metadata poll so none runs after the service is gone.
        handler.removeCallbacksAndMessages(null);
        releasePlayer();
        mediaSession.release();
        AppController.getInstance().audioServiceRunning = false;
        super.onDestroy();
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    /**
     * The stations that skip goes through, in order.
     */
    public void setStations(List<Station> stations) {
        // The list is kept as passed, not copied, so later changes by the caller also change what
        // skip goes through.
        this.stations = stations;
    }

    public Station getStation() {
        return station;
    }

    public Song getCurrentSong() {
        return currentSong;
    }

    public int getState() {
        return playbackStateBackUp;
    }

    /**
     * The station as it was before the ad break that plays now, as JSON; null when there was none.
     */
    public String getPreviousStationSong() {
        return previousStation;
    }

    public void playStation(Station station) {
        this.station = station;
        // Clears the old station's song and its pre-break snapshot so they are not shown for the
        // new station.
        currentSong = null;
        previousStation = null;
        usingBackupStream = false;
        startStream(station.getStationPrimaryStream());
    }

    /**
     * Resumes a paused station, or starts the current one again.
     */
    public void play() {
        // Resumes only a paused player. Otherwise it restarts the current station from its primary
        // stream, unless it is already playing or buffering; after STATE_ERROR or STATE_STOPPED,
        // for example, it starts over. With no station it does nothing.
        if (mediaPlayer != null && playbackStateBackUp == STATE_PAUSED) {
            mediaPlayer.start();
            setState(STATE_PLAYING);
            fetchMetadata();
        } else if (station != null && playbackStateBackUp != STATE_PLAYING && playbackStateBackUp != STATE_BUFFERING) {
            playStation(station);
        }
    }

    public void pause() {
        if (mediaPlayer != null && playbackStateBackUp == STATE_PLAYING) {
            mediaPlayer.pause();
            // Polling stops while paused; play calls fetchMetadata again when it resumes.
            handler.removeCallbacks(metadataRefresh);
            setState(STATE_PAUSED);
        }
    }

    /**
     * Plays the station after the current one, or the first after the last.
     */
    public void skip() {
        if (stations.isEmpty()) {
            return;
        }
        // Example with three stations: if the current one is at index 2, next becomes 3 % 3 = 0,
        // the first. If the current station is null or not in the list, next stays 0. With
        // duplicate ids, the last match wins.
        int next = 0;
        for (int i = 0; station != null && i < stations.size(); i++) {
            if (TextUtils.equals(stations.get(i).getStationId(), station.getStationId())) {
                next = (i + 1) % stations.size();
            }
        }
        playStation(stations.get(next));
    }

    private void dismiss() {
        // stopPlayback sets the state without calling setState, so the listener is told here,
        // after the notification is gone.
        stopPlayback();
        PlayerNotification.cancelNotification(this);
        notificationShown = false;
        notifyListener();
        stopSelf();
    }

    private void stopPlayback() {
        handler.removeCallbacks(metadataRefresh);
        releasePlayer();
        // Set directly rather than through setState, so no notification is shown again just after
        // it is taken down.
        playbackStateBackUp = STATE_STOPPED;
        // Passing true also removes the notification that went with the foreground state.
        stopForeground(true);
        AppController.getInstance().audioServiceRunning = false;
    }

    private void startStream(String url) {
        // The old player is released first, so only one stream plays at a time.
        releasePlayer();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        // BUFFERING is set before the async prepare, so a play call in between does not start the
        // stream a second time.
        setState(STATE_BUFFERING);
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A bad link or a failed setDataSource goes through the same fallback as an error
            // during playback.
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        // The running flag is raised only once sound starts; stopPlayback and onDestroy lower it.
        AppController.getInstance().audioServiceRunning = true;
        setState(STATE_PLAYING);
        fetchMetadata();
    }

    /**
     * A failed primary stream moves to the backup stream; a failed backup stops.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Example: the primary fails, so the backup starts; if the backup fails too, the state
        // becomes ERROR. With an empty backup link, the first failure already ends in ERROR.
        if (!usingBackupStream && !TextUtils.isEmpty(station.getStationBackupStream())) {
            usingBackupStream = true;
            startStream(station.getStationBackupStream());
        } else {
            releasePlayer();
            setState(STATE_ERROR);
        }
        // Returning true marks the error as handled, so MediaPlayer does not go on to call a
        // completion listener.
        return true;
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void setState(int state) {
        playbackStateBackUp = state;
        updateNotification();
        notifyListener();
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onPlayerChanged(station, currentSong, playbackStateBackUp);
        }
    }

    /**
     * While an alarm rings, its own notification stands for the player.
     */
    private void updateNotification() {
        // With no station there is nothing to name in the notification.
        if (alarmPlaying || station == null) {
            return;
        }
        OnDemandSong item = currentSong == null ? null
                : new OnDemandSong(currentSong.getTitle(), currentSong.getAlbum(), currentSong.getArtist());
        if (notificationShown) {
            PlayerNotification.update(this, item, mediaSession, null, station.getStationName());
        } else {
            PlayerNotification.show(this, mediaSession, item, null, station.getStationName());
            notificationShown = true;
        }
    }

    /**
     * Asks the station's metadata link for its recently played songs, and again every 30 seconds
     * while the station plays.
     */
    private void fetchMetadata() {
        // Any pending poll is removed first, so calls from play and onPrepared never start a
        // second chain. Polling ends when the station stops playing or has no metadata link.
        handler.removeCallbacks(metadataRefresh);
        if (station == null || playbackStateBackUp != STATE_PLAYING || TextUtils.isEmpty(station.getStationMetadataUrl())) {
            return;
        }
        // The station is captured so the answer can be checked by reference; an answer that
        // arrives after a switch to another station is dropped.
        final Station requested = station;
        try {
            new com.melmetor.cbnradio.services.Service(this).executeArrayReq(Request.Method.GET, station.getStationMetadataUrl(), "{}", new IBaseService() {
                @Override
                public void onSuccess(String response) {
                    if (requested == station) {
                        songsFetched(gson.fromJson(response, new TypeToken<ArrayList<Song>>() {
                        }.getType()));
                    }
                }

                // A failed request changes nothing; the poll already scheduled below tries again.
                @Override
                public void onError(Error error) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The next poll is scheduled when the request is sent, not when it answers, so a failing
        // or throwing request does not stop polling.
        handler.postDelayed(metadataRefresh, METADATA_INTERVAL_MS);
    }

    /**
     * The newest song is the one on air. An ad break keeps the station as it was before it, so
     * that the song before the break can still be shared.
     */
    private void songsFetched(ArrayList<Song> songs) {
        if (songs == null || songs.isEmpty()) {
            return;
        }
        // The first element is taken as the song on air now.
        Song song = songs.get(0);
        // Same title and artist as before means the poll found nothing new, so no analytics event,
        // notification update or listener call follows.
        if (currentSong != null && TextUtils.equals(song.getTitle(), currentSong.getTitle())
                && TextUtils.equals(song.getArtist(), currentSong.getArtist())) {
            return;
        }
        // A song counts as an ad when its artist equals the ad-break string resource exactly.
        boolean playingAd = getString(R.string.artist_ad_break).equals(song.getArtist());
        // The snapshot is taken only when a break begins, and before the fields below change, so
        // it keeps the last song before the break; later ad songs do not overwrite it.
        if (playingAd && !station.isPlayingAd()) {
            previousStation = gson.toJson(station);
        }
        station.setsCurrentSong(song.getTitle());
        station.setsCurrentArtist(song.getArtist());
        station.setPlayingAd(playingAd);
        currentSong = song;
        MSong = song.getTitle();
        MArtist = song.getArtist();
        // The recently played list is saved only when a login response is stored.
        if (PreferenceManager.getInstance(this).getLoggedInResponse() != null) {
            PreferenceManager.getInstance(this).setRecentlyPlayed(gson.toJson(songs));
        }
        CBNFireBaseAnalytics.radioPlayerTrackingAnalytics(this, song.getTitle(), song.getArtist(), song.getAlbum(),
                System.currentTimeMillis(), station.getStationName(), "Radio", 1, "Live", null, null, null);
        updateNotification();
        notifyListener();
    }

    /**
     * Plays the Superbook station from the cached station list under the alarm notification. A
     * one-shot alarm is stored switched off.
     */
    private void ringAlarm(Alarm alarm) {
        alarmPlaying = true;
        // The alarm notification is shown at once, before the cached list has been read.
        PlayerNotification.showAlarmError(this);
        // An alarm without repeat is switched off and saved on the thread pool so it does not ring
        // again.
        if (alarm != null && !alarm.isRepeatOn()) {
            alarm.setAlarmOn(false);
            new AlarmUpdateAsyncNew(this, alarm).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        final LiveData<List<Station>> cachedStations = CBNDatabase.getDatabase(this).daoStationAccess().fetchAllData();
        // The observer removes itself on the first list it gets, so the alarm starts playback at
        // most once. If no cached name contains "superbook" in any case, nothing plays while the
        // alarm notification stays.
        cachedStations.observeForever(new Observer<List<Station>>() {
            @Override
            public void onChanged(List<Station> list) {
                cachedStations.removeObserver(this);
                for (Station cached : list) {
                    if (cached.getStationName().toLowerCase().contains("superbook")) {
                        // The cached list becomes the skip list, so skip works during the alarm.
                        stations = list;
                        playStation(cached);
                        return;
                    }
                }
            }
        });
    }

    private void stopAlarm() {
        // Without a ringing alarm the dismiss-alarm action does nothing.
        if (!alarmPlaying) {
            return;
        }
        // Playback stops while alarmPlaying is still true, so updateNotification does not bring
        // back the player notification.
        stopPlayback();
        PlayerNotification.cancelAlarmErrorNotification(this);
        alarmPlaying = false;
        notifyListener();
    }
}
