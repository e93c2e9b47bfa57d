/*
 * Playback lives in AudioPlayerService, which this screen both starts and binds; until the binding
 * completes, player commands do nothing and a requested station waits in pendingStation. The
 * service reports each change through onPlayerChanged, which redraws the player bar and fetches
 * cover art once per image URL. Fragments navigate through the IHomeActivity methods: each screen
 * replaces the container and joins the back stack, and showHome pops all of it. Each gateway
 * method resets every AppController gateway flag, sets one, then opens the gateway dialog.
 */
package com.melmetor.cbnradio.views.home;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.components.CbnWebView;
import com.melmetor.cbnradio.helpers.AppController;
import com.melmetor.cbnradio.helpers.ParentalGatewayHelper;
import com.melmetor.cbnradio.helpers.PreferenceManager;
import com.melmetor.cbnradio.interfaces.IPlayerView;
import com.melmetor.cbnradio.models.InfoFeedsResponse;
import com.melmetor.cbnradio.models.LoginResponseModel;
import com.melmetor.cbnradio.models.Song;
import com.melmetor.cbnradio.models.Station;
import com.melmetor.cbnradio.services_new.AudioPlayerService;
import com.melmetor.cbnradio.views.BaseAppCompactActivity;
import com.melmetor.cbnradio.views.about.AboutFragment;
import com.melmetor.cbnradio.views.more.MoreFragment;
import com.melmetor.cbnradio.views.more.recent.RecentlyPlayedFragment;
import com.melmetor.cbnradio.views.profile.ProfileFragment;
import com.melmetor.cbnradio.views.profile.create.CreateProfileFragment;
import com.melmetor.cbnradio.views.profile.login.LoginFragment;
import com.melmetor.cbnradio.views.profile.reset.ResetPasswordFragment;
import com.melmetor.cbnradio.views.stations.StationsFragment;

import java.util.ArrayList;

/**
 * The screen that hosts every fragment in fragment_container, with a drawer (Home, About) and the
 * player bar of AudioPlayerService, which it binds. The parental gateway opens the account
 * screens and the suggest-a-song page from here.
 */
public class HomeActivity extends BaseAppCompactActivity implements IPlayerView, IHomeActivity, AudioPlayerService.PlayerListener {
    /**
     * Page that showSuggestSong opens in CbnWebView under the CBNWEBURL extra.
     */
    private static final String SUGGEST_SONG_URL = "https://www.kids-radio.example/suggest-a-song.aspx";
    /**
     * Indexed by AppController's app position in openAppStore; with two entries only positions 0
     * and 1 are valid, and any other throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] APP_STORE_LINKS = {
            "market://details?id=YOUR_BIBLE_APP_ID",
            "market://details?id=YOUR_TRIVIA_APP_ID"
    };

    public boolean callbackFromContact;
    public boolean callbackFromPrayer;
    public boolean callbackFromKnowLove;

    private DrawerLayout drawerLayout;
    private View playerView;
    private ImageView ivPlayerArt;
    private ImageView ivPlayPause;
    private TextView tvPlayerStation;
    private TextView tvPlayerSong;
    private TextView tvPlayerArtist;

    /**
     * Null until onServiceConnected and again after a disconnect; every player call checks it
     * first, so commands made while it is null are dropped.
     */
    private AudioPlayerService audioService;
    /**
     * True from a successful bindService until onDestroy unbinds or the service disconnects;
     * guards against binding twice and against unbinding a connection that never formed.
     */
    private boolean serviceBound;
    /**
     * The station shown in the player bar; it decides whether SHOW_PLAYER or a login may reveal
     * the bar, and is handed to the more sheet.
     */
    private Station currentStation;
    /**
     * A station requested before the binding finished; onServiceConnected plays it once and clears
     * it.
     */
    private Station pendingStation;
    /**
     * URL of the art last requested from Glide, compared in onPlayerChanged so repeated updates
     * for the same song do not reload it.
     */
    private String currentSongImageUrl;
    /**
     * Last bitmap Glide delivered; it stays set when later songs have no image.
     */
    private Bitmap currentSongImage;
    /**
     * Latest list from stationsFetched; handed to the service on every connect, so a fresh binding
     * still knows the stations.
     */
    private ArrayList<Station> stations = new ArrayList<>();

    /**
     * The listener is registered before anything plays, so the first state change already reaches
     * onPlayerChanged.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            audioService = ((AudioPlayerService.LocalBinder) binder).getService();
            audioService.setListener(HomeActivity.this);
            audioService.setStations(stations);
            // A pending request wins over restoring: if the service was already playing another
            // station, the new one replaces it instead of the bar showing the old one.
            if (pendingStation != null) {
                audioService.playStation(pendingStation);
                pendingStation = null;
            } else if (audioService.getStation() != null) {
                onPlayerChanged(audioService.getStation(), audioService.getCurrentSong(), audioService.getState());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the flag lets a later connectService bind again.
            audioService = null;
            serviceBound = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        drawerLayout = findViewById(R.id.drawer_layout);
        playerView = findViewById(R.id.player_view);
        ivPlayerArt = findViewById(R.id.iv_player_art);
        ivPlayPause = findViewById(R.id.iv_play_pause);
        tvPlayerStation = findViewById(R.id.tv_player_station);
        tvPlayerSong = findViewById(R.id.tv_player_song);
        tvPlayerArtist = findViewById(R.id.tv_player_artist);

        findViewById(R.id.nav_home).setOnClickListener(view -> showHome());
        findViewById(R.id.nav_about).setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            showFragment(AboutFragment.newInstance());
        });
        ivPlayPause.setOnClickListener(view -> {
            // Buffering counts as playing, so a tap while buffering pauses; with no service the
            // state is STATE_NONE and the tap goes to play, which does nothing until bound.
            int state = audioService == null ? AudioPlayerService.STATE_NONE : audioService.getState();
            if (state == AudioPlayerService.STATE_PLAYING || state == AudioPlayerService.STATE_BUFFERING) {
                pause();
            } else {
                play();
            }
        });
        // currentStation is passed as is and is null if nothing has played yet.
        findViewById(R.id.iv_player_more).setOnClickListener(view ->
                MoreFragment.newInstance(currentStation).show(getSupportFragmentManager(), MoreFragment.class.getSimpleName()));

        // Only on a fresh start: after recreation the fragment manager restores the existing
        // fragment, and adding another would stack a second stations screen.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, StationsFragment.newInstance(), StationsFragment.class.getSimpleName())
                    .commit();
        }
        // The launching intent is handled here; onNewIntent handles later ones that reach this
        // already running screen.
        handleNotificationIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleNotificationIntent(intent);
    }

    /**
     * The player notification opens the player; the alarm notification stops the alarm.
     */
    private void handleNotificationIntent(Intent intent) {
        // SHOW_PLAYER is ignored while no station is known, since the bar would have nothing to
        // show.
        if ("com.fingent.lib.action.SHOW_PLAYER".equals(intent.getAction()) && currentStation != null) {
            setPlayerViewState(View.VISIBLE);
        } else if ("com.fingent.lib.action.STOP_ALARM".equals(intent.getAction())) {
            // The alarm is stopped by sending the service a start command with the alarm-off
            // action; no binding is needed for it.
            startService(new Intent(this, AudioPlayerService.class).setAction(AudioPlayerService.ACTION_DEFAULT_ALARM_OFF));
        }
    }

    @Override
    protected void onDestroy() {
        // The listener is cleared before unbinding so the service stops calling onPlayerChanged on
        // a screen whose views are going away; unbinding only when bound avoids the
        // IllegalArgumentException unbindService throws for an unregistered connection.
        if (serviceBound) {
            if (audioService != null) {
                audioService.setListener(null);
            }
            unbindService(serviceConnection);
            serviceBound = false;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only with the drawer closed does back pop fragments or
        // leave.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    public void connectService() {
        if (!serviceBound) {
            // BIND_AUTO_CREATE creates the service if needed; bindService returns false when
            // binding fails, which leaves serviceBound false so the next call tries again.
            serviceBound = bindService(new Intent(this, AudioPlayerService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void showFragment(Fragment fragment) {
        // Replacing and adding to the back stack lets back return to the previous screen; the tag
        // is the fragment's simple class name.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment, fragment.getClass().getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onPlayerChanged(Station station, Song song, int state) {
        // A null station hides the bar and returns before any text or art is touched.
        currentStation = station;
        if (station == null) {
            setPlayerViewState(View.GONE);
            return;
        }
        setPlayerViewState(View.VISIBLE);
        tvPlayerStation.setText(station.getStationName());
        // Song and artist text come from the station's current fields; the song argument is used
        // only for the art.
        tvPlayerSong.setText(station.getsCurrentSong());
        tvPlayerArtist.setText(station.getsCurrentArtist());
        ivPlayPause.setImageResource(state == AudioPlayerService.STATE_PLAYING || state == AudioPlayerService.STATE_BUFFERING
                ? R.drawable.ic_pause : R.drawable.ic_play);
        String imageUrl = song == null ? null : song.getImage();
        // Art is fetched only for a new non-null URL: two updates with the same URL, say one for
        // playing and one for paused, start one Glide load; a null song or image keeps the last
        // art.
        if (imageUrl != null && !imageUrl.equals(currentSongImageUrl)) {
            currentSongImageUrl = imageUrl;
            // Loaded as a Bitmap into a custom target so the image can also be kept in
            // currentSongImage for getCurrentSongImage.
            Glide.with(this).asBitmap().load(imageUrl).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    currentSongImage = resource;
                    ivPlayerArt.setImageBitmap(resource);
                }

                // Nothing is reset when Glide clears the load, so the last art stays on screen.
                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }
            });
        }
    }

    @Override
    public void openDrawer() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    @Override
    public void play() {
        // Play, skip and pause reach the service only while bound; otherwise they are dropped.
        if (audioService != null) {
            audioService.play();
        }
    }

    @Override
    public void skip() {
        if (audioService != null) {
            audioService.skip();
        }
    }

    @Override
    public void pause() {
        if (audioService != null) {
            audioService.pause();
        }
    }

    /**
     * Back to the stations screen, whatever was opened on top of it.
     */
    @Override
    public void showHome() {
        drawerLayout.closeDrawer(GravityCompat.START);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The immediate pop runs synchronously, so the container check below already sees the
        // screen left once every back stack entry is gone.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // After the pop the container normally holds the stations screen added in onCreate; it is
        // replaced only when something else is there.
        if (!(fragmentManager.findFragmentById(R.id.fragment_container) instanceof StationsFragment)) {
            fragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, StationsFragment.newInstance(), StationsFragment.class.getSimpleName())
                    .commit();
        }
    }

    @Override
    public void openProfile() {
        // A saved login response picks the profile screen; without one the login screen opens.
        if (PreferenceManager.getInstance(this).getLoggedInResponse() != null) {
            showFragment(ProfileFragment.newInstance());
        } else {
            showFragment(LoginFragment.newInstance(false));
        }
    }

    @Override
    public boolean canLoadMore() {
        // Always false, so callers asking this screen never load further pages.
        return false;
    }

    /**
     * Clears every destination that waits behind the parental gateway.
     */
    private void clearGatewayFlags() {
        // The static pass flag is reset too, so an earlier successful pass does not carry over to
        // the next destination.
        AppController.isPassedFromGateway = false;
        AppController.getInstance().setIsContactFragment(false);
        AppController.getInstance().setIsKnowLoveFragment(false);
        AppController.getInstance().setIsPrayerFragment(false);
        AppController.getInstance().setIsRegisterFragment(false);
        AppController.getInstance().setIsLoginFragment(false);
        AppController.getInstance().setIsForgotPasswordFragment(false);
        AppController.getInstance().setIsGetAppFragment(false);
        AppController.getInstance().setSbProjectFragment(false);
        AppController.getInstance().setIsPrivacyFragment(false);
        AppController.getInstance().setIsTermsFragment(false);
        AppController.getInstance().setFromSuggestSong(false);
        AppController.getInstance().setFromRecentSongShare(false);
        AppController.getInstance().setFromSongShare(false);
        AppController.getInstance().setFromFeedShare(false);
        AppController.getInstance().setFromImageUpload(false);
        AppController.getInstance().setFromFeed(false);
    }

    private void showGateway() {
        // Callers clear every flag, set one, then call this, so exactly one destination flag is
        // true when the gateway opens.
        new ParentalGatewayHelper(this, this).showFirstDialog(this);
    }

    @Override
    public void loginGateway() {
        clearGatewayFlags();
        AppController.getInstance().setIsLoginFragment(true);
        showGateway();
    }

    @Override
    public void registerGateway() {
        clearGatewayFlags();
        AppController.getInstance().setIsRegisterFragment(true);
        showGateway();
    }

    @Override
    public void resetPasswordGateway() {
        clearGatewayFlags();
        AppController.getInstance().setIsForgotPasswordFragment(true);
        showGateway();
    }

    @Override
    public void suggestGateway() {
        clearGatewayFlags();
        AppController.getInstance().setFromSuggestSong(true);
        showGateway();
    }

    @Override
    public void suggestSong() {
        // Delegates, so the gateway path and the direct path open the same page.
        showSuggestSong();
    }

    @Override
    public void showSuggestSong() {
        Intent intent = new Intent(this, CbnWebView.class);
        intent.putExtra("CBNWEBURL", SUGGEST_SONG_URL);
        intent.putExtra("Heading", getString(R.string.suggest_song));
        // SINGLE_TOP with CLEAR_TOP reuses an open web screen instead of stacking a second one,
        // clearing any screens above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void hideKeyBoard() {
        // With no focused view there is no window token to pass, so nothing is hidden.
        View focus = getCurrentFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    @Override
    public Bitmap getCurrentSongImage() {
        // Null until the first art loads; afterwards the last loaded art, even if the current song
        // has none.
        return currentSongImage;
    }

    @Override
    public String getPreviousStationSong() {
        // Null while the service is not bound.
        return audioService == null ? null : audioService.getPreviousStationSong();
    }

    @Override
    public void stationsFetched(ArrayList<Station> stations) {
        // Kept even before binding so onServiceConnected can pass it on; when already bound the
        // service gets it at once.
        this.stations = stations;
        if (audioService != null) {
            audioService.setStations(stations);
        }
    }

    @Override
    public void showRecentlyPlayed(Station station) {
        showFragment(RecentlyPlayedFragment.newInstance(station));
    }

    @Override
    public void setPlayerViewState(int viewState) {
        // Fragments call this directly as well as onPlayerChanged and the notification handling,
        // so visibility can differ from the playing state.
        playerView.setVisibility(viewState);
    }

    /**
     * The gateway hides the player bar while the login screen is open; it comes back now.
     */
    @Override
    public void loggedIn(boolean rememberLogin, LoginResponseModel response) {
        if (currentStation != null) {
            setPlayerViewState(View.VISIBLE);
        }
    }

    /**
     * The profile screen still finishes its log out after this call, so home comes next.
     */
    @Override
    public void loggedOut() {
        drawerLayout.post(this::showHome);
    }

    @Override
    public void playStation(Station rStation, boolean bNeedToPlay, boolean isPodcast, boolean isFromRecentlyPlayed) {
        // Only the station is used here; bNeedToPlay, isPodcast and isFromRecentlyPlayed are not
        // read.
        currentStation = rStation;
        // Started as well as bound, so that playback outlives this screen.
        startService(new Intent(this, AudioPlayerService.class));
        // When bound the service plays at once; otherwise the station waits in pendingStation and
        // the binding plays it on connect.
        if (audioService != null) {
            audioService.playStation(rStation);
        } else {
            pendingStation = rStation;
            connectService();
        }
    }

    @Override
    public void showLogin() {
        showFragment(LoginFragment.newInstance(false));
    }

    @Override
    public void showSignUp() {
        showFragment(CreateProfileFragment.newInstance(false));
    }

    @Override
    public void showForgotPassword() {
        showFragment(ResetPasswordFragment.newInstance());
    }

    /**
     * The About screen opens its own links (terms, privacy, project).
     */
    @Override
    public void showTerms() {
    }

    @Override
    public void showPrivacy() {
    }

    @Override
    public void showSbProject() {
    }

    /**
     * Prayer, Know Love and Contact have no screen in this program, and nothing sets their
     * gateway flags.
     */
    @Override
    public void showPrayer() {
    }

    @Override
    public void showKnowLove() {
    }

    @Override
    public void showContact() {
    }

    /**
     * The screens that share songs and feeds or upload a picture pass the gateway with their own
     * callbacks, so these are not reached through this screen.
     */
    @Override
    public void showSongShare(Song song) {
    }

    @Override
    public void showFeedShare(InfoFeedsResponse.InfoFeed infoFeed) {
    }

    @Override
    public void showFeed(InfoFeedsResponse.InfoFeed infoFeed) {
    }

    @Override
    public void showImageUpload() {
    }

    @Override
    public void openAppStore() {
        // An ACTION_VIEW intent with no app to handle it makes startActivity throw
        // ActivityNotFoundException.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(APP_STORE_LINKS[AppController.getInstance().getAppPosition()])));
    }

    @Override
    public void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) {
            return;
        }
        // From Android O the effect API gives a 300 ms pulse at default amplitude; older versions
        // get the plain 300 ms call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(300);
        }
    }

    /**
     * Dialog answers need no handling on this screen.
     */
    @Override
    public void onAlertDialogClickListener(boolean isPositive) {
    }
}
