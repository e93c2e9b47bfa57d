/*
 * Robolectric tests of the recently played screen, reached through the player bar's more sheet.
 * setUp resets the app, starts a CbnServer whose playlists follow the test's MutableClock, starts
 * Superbook playback and waits for a song title; tearDown stops the server and resets again. Tests
 * set the clock forward to change what the server lists, then call onRefresh and run the main
 * looper until the list shows the new order.
 */
package com.melmetor.cbnradio;

import static com.melmetor.cbnradio.TestSupport.advance;
import static com.melmetor.cbnradio.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.melmetor.cbnradio.helpers.AppController;
import com.melmetor.cbnradio.helpers.PreferenceManager;
import com.melmetor.cbnradio.models.LoginResponseModel;
import com.melmetor.cbnradio.views.home.HomeActivity;
import com.melmetor.cbnradio.views.more.MoreFragment;
import com.melmetor.cbnradio.views.more.recent.RecentlyPlayedFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.CbnServer;

/**
 * The tall screen gives the list room to lay out several rows at once, which matters because
 * titles() reads only rows that are laid out as children.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class RecentlyPlayedTest {
    /**
     * 850 × 1000 s is a whole number of the Superbook playlist's 850 s cycles, so the server
     * starts at 0 s into it, with "This Little Light of Mine" on air.
     */
    private final TestSupport.MutableClock clock = new TestSupport.MutableClock(850 * 1000);
    private CbnServer server;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        // Clears singletons and the database left by any earlier test, since they outlive a test
        // in Robolectric's class loader.
        TestSupport.resetApp();
        // Minimum build 0; the server takes a free port and points the app's server property at
        // it.
        server = TestSupport.startServer(0, clock);
        // The streams and the bound player service must exist before HomeActivity is built,
        // because the activity binds the service on setup.
        TestSupport.registerStreams(server);
        TestSupport.providePlayerService();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Waits for the station card that this test's server sent, not the cached one, before
        // tapping it to start playback.
        TestSupport.tapSuperbookStation(home, server);
        // A non-empty song title shows that playback started and the server's now-playing answer
        // arrived.
        idleUntil("the current song", () -> ((TextView) home.findViewById(R.id.tv_player_song)).length() > 0);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // Resets after stopping the server, so the next test starts from fresh singletons.
        TestSupport.resetApp();
    }

    /**
     * From the player bar's more sheet, as the user gets there.
     */
    private RecentlyPlayedFragment openRecentlyPlayed() throws InterruptedException {
        // The more sheet is added asynchronously, so the fragment is looked up by tag only once
        // the looper has run it in.
        home.findViewById(R.id.iv_player_more).performClick();
        idleUntil("the more sheet", () -> home.getSupportFragmentManager().findFragmentByTag("MoreFragment") != null);
        // Runs pending fragment transactions before the sheet's view is used.
        advance(Duration.ZERO);
        ((MoreFragment) home.getSupportFragmentManager().findFragmentByTag("MoreFragment")).getView().findViewById(R.id.tv_recent).performClick();
        // Lets the replace transaction run, so the container holds the recently played screen and
        // the cast below succeeds.
        advance(Duration.ZERO);
        return (RecentlyPlayedFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Reads only the attached children, in on-screen order, so rows scrolled out of layout are not
     * included.
     */
    private static List<String> titles(RecyclerView songs) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < songs.getChildCount(); i++) {
            titles.add(((TextView) songs.getChildAt(i).findViewById(R.id.tv_song)).getText().toString());
        }
        return titles;
    }

    @Test
    public void listsTheStationsSongsWithoutBreaksAndRefreshesOnAPull() throws Exception {
        RecentlyPlayedFragment recent = openRecentlyPlayed();
        RecyclerView songs = recent.getView().findViewById(R.id.rv_recent_songs);
        // The list fills in once the fetch is delivered on the main looper.
        idleUntil("the songs", () -> songs.getChildCount() > 0);
        // newest first; the ad break and the news update are left out
        assertEquals(List.of("This Little Light of Mine", "Jesus Loves Me", "Deep and Wide", "Joshua Fit the Battle"), titles(songs));

        // Puts the server 250 s into the cycle, past the ad break from 180 s, so a newer song
        // heads the list.
        clock.setSeconds(850 * 1000 + 250);
        recent.onRefresh();
        // Waits for the first title to change, since onRefresh fetches asynchronously.
        idleUntil("the refreshed songs", () -> titles(songs).get(0).equals("Joshua Fit the Battle"));
        assertEquals(List.of("Joshua Fit the Battle", "This Little Light of Mine", "Jesus Loves Me", "Deep and Wide"), titles(songs));
    }

    @Test
    public void onTheNewsStationALoggedInUsersRefreshFetchesAgain() throws Exception {
        PreferenceManager preferences = PreferenceManager.getInstance(home);
        // A contactId in the stored login marks the user as logged in.
        preferences.setAccessToken(new Gson().fromJson("{\"contactId\":\"5001\"}", LoginResponseModel.class));
        // A stored list is present, yet the assertion below expects the server's songs, so the
        // screen fetches rather than showing only what is stored.
        preferences.setRecentlyPlayed("[{\"title\":\"A Stored Song\",\"artist\":\"Joy Pepper\",\"image\":\"song.png\"}]");
        preferences.setLastSelectedStationId("news");
        RecentlyPlayedFragment recent = openRecentlyPlayed();
        RecyclerView songs = recent.getView().findViewById(R.id.rv_recent_songs);
        idleUntil("the fetched songs", () -> songs.getChildCount() > 0);
        assertEquals("This Little Light of Mine", titles(songs).get(0));

        clock.setSeconds(850 * 1000 + 250);
        recent.onRefresh();
        idleUntil("the refreshed songs", () -> titles(songs).get(0).equals("Joshua Fit the Battle"));
    }

    @Test
    public void aFailedFetchWithNothingListedShowsTheErrorText() throws Exception {
        // With the server stopped before the screen opens, the fetch fails while the list is still
        // empty.
        server.stop();
        RecentlyPlayedFragment recent = openRecentlyPlayed();
        View errorText = recent.getView().findViewById(R.id.errorText);
        idleUntil("the error text", () -> errorText.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aSongIsSharedFromItsRowMenu() throws Exception {
        // resetApp sets this back to true for the next test.
        AppController.blocked = false; // a parent has switched the gateway off
        RecyclerView songs = openRecentlyPlayed().getView().findViewById(R.id.rv_recent_songs);
        // Needs at least two rows, because the second row is used below.
        idleUntil("the songs", () -> songs.getChildCount() > 1);
        // a tap on a row of a list that was just refilled, before it is laid out again, is ignored
        songs.getAdapter().notifyDataSetChanged();
        songs.getChildAt(1).findViewById(R.id.iv_more).performClick();
        // Runs the looper after the ignored tap, so the list is laid out again before the next
        // tap.
        advance(Duration.ZERO);

        // Row 1 is "Jesus Loves Me", second in the newest-first order, and its menu offers Share.
        songs.getChildAt(1).findViewById(R.id.iv_more).performClick();
        TestSupport.clickPopupMenuItem("Share");

        // Share starts a chooser, whose wrapped intent carries the message in EXTRA_TEXT.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .startsWith("I’m listening to Jesus Loves Me by The Superbook Kids on Superbook Radio!"));
    }
}
