/*
 * Exercises the feed rows of the home screen's list against a local server: opening a feed,
 * sharing it, and saving it both logged in and logged out. setUp waits until row 5 is bound so the
 * feed rows are present, and openFirstFeedMenu opens the overflow menu of row 3 and picks an item
 * by its title. Saved feeds are counted straight from the database for user id 5001, the id that
 * the logged-in test stores.
 */
package com.melmetor.cbnradio;

import static com.melmetor.cbnradio.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.melmetor.cbnradio.components.CbnWebView;
import com.melmetor.cbnradio.helpers.AppController;
import com.melmetor.cbnradio.helpers.PreferenceManager;
import com.melmetor.cbnradio.models.LoginResponseModel;
import com.melmetor.cbnradio.models.db.CBNDatabase;
import com.melmetor.cbnradio.views.home.HomeActivity;
import com.melmetor.cbnradio.views.profile.login.LoginFragment;

import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.server.CbnServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class FeedsTest {
    private CbnServer server;
    private HomeActivity home;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        AppController.blocked = false; // a parent has switched the gateway off
        server = TestSupport.startServer(0);
        TestSupport.providePlayerService();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        list = home.findViewById(R.id.recycler_view);
        // Row 5 being bound means the list has loaded at least six rows.
        idleUntil("the feeds", () -> list.findViewHolderForAdapterPosition(5) != null);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        TestSupport.resetApp();
    }

    /**
     * The first feed, "Meet the Superbook team", is the fourth row.
     */
    private void openFirstFeedMenu(String item) {
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.iv_more).performClick();
        // Picks the popup menu item by its visible title.
        TestSupport.clickPopupMenuItem(item);
    }

    private int savedFeeds() throws Exception {
        // The count runs on a separate thread, and get() blocks until the result is ready.
        return Executors.newSingleThreadExecutor().submit(
                () -> CBNDatabase.getDatabase(home).daoSaveFeedAccess().fetchAllDataByUserId("5001").size()).get();
    }

    @Test
    public void aFeedOpensInTheWebViewUnderItsTitle() throws Exception {
        // Tapping the card starts an activity, and the test builds the web view activity from that
        // intent to see what it shows.
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.cv_content).performClick();

        Intent read = shadowOf(home).getNextStartedActivity();
        CbnWebView page = Robolectric.buildActivity(CbnWebView.class, read).setup().get();
        assertEquals("Meet the Superbook team", page.getTitle().toString());
        // The page is served by the local server, so the server's port is part of the expected
        // address.
        assertEquals("http://127.0.0.1:" + server.getPort() + "/files/articles/meet-the-team.html",
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void aFeedIsSharedWithItsTitleDescriptionAndLink() {
        openFirstFeedMenu("Share");

        // Share starts a chooser that wraps the actual share intent in its EXTRA_INTENT.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        // The text joins the title, the description and the link, with a blank line between each.
        assertEquals("Meet the Superbook team\n\nChris, Joy and Gizmo travel through time to the great stories of the Bible.\n\n"
                        + "http://127.0.0.1:" + server.getPort() + "/files/articles/meet-the-team.html",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aLoggedInUserSavesAFeedOnce() throws Exception {
        // A stored login response holding only a contact id, plus the user id, is enough to count
        // as logged in for saving.
        PreferenceManager.getInstance(home).setAccessToken(new Gson().fromJson("{\"contactId\":\"5001\"}", LoginResponseModel.class));
        PreferenceManager.getInstance(home).saveUserId("5001");

        openFirstFeedMenu("Save");
        idleUntil("the saved toast", () -> "The article has been saved to your Superbook profile page.".equals(ShadowToast.getTextOfLatestToast()));
        // A second save of the same feed is refused with a different toast and leaves one row.
        openFirstFeedMenu("Save");
        idleUntil("the already saved toast", () -> "The article has already been saved to your Superbook profile page.".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(1, savedFeeds());
    }

    @Test
    public void aLoggedOutSaveAsksToLogIn() throws Exception {
        openFirstFeedMenu("Save");

        // Without a login the save is turned away at once with a toast, then the login screen
        // opens and nothing is stored.
        assertEquals("Please login to save feeds.", ShadowToast.getTextOfLatestToast());
        idleUntil("the login screen", () -> home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof LoginFragment);
        assertEquals(0, savedFeeds());
    }
}
