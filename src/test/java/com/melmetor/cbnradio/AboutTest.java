/*
 * Drives the about screen inside the home activity with Robolectric and reaches it through the
 * navigation drawer. Each test starts from a reset app, a running local server and a built home
 * activity, and tearDown stops the server and resets again. One test walks from the drawer to the
 * about screen and back home. The other checks that the radio tabs swap the two panels and that
 * the links start activities with the expected data.
 */
package com.melmetor.cbnradio;

import static com.melmetor.cbnradio.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melmetor.cbnradio.helpers.AppController;
import com.melmetor.cbnradio.views.about.AboutFragment;
import com.melmetor.cbnradio.views.home.HomeActivity;
import com.melmetor.cbnradio.views.stations.StationsFragment;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.CbnServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AboutTest {
    private CbnServer server;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        // Resetting before and after each test keeps state from one test from reaching the next.
        TestSupport.resetApp();
        server = TestSupport.startServer(0);
        TestSupport.providePlayerService();
        // setup() takes the activity through create, start and resume, so its views exist when the
        // tests look them up.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        TestSupport.resetApp();
    }

    private Fragment screen() {
        return TestSupport.screen(home);
    }

    private void openAboutFromTheDrawer() {
        screen().getView().findViewById(R.id.iv_menu).performClick();
        // The drawer slides open over several frames, and rendering one second of them lets it
        // finish before the open check.
        TestSupport.renderFrames(home, Duration.ofSeconds(1));
        assertTrue(((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        home.findViewById(R.id.nav_about).performClick();
        assertTrue(screen() instanceof AboutFragment);
    }

    @Test
    public void theDrawerOpensAboutAndBringsBackHome() {
        openAboutFromTheDrawer();

        screen().getView().findViewById(R.id.iv_menu).performClick();
        // Choosing home should both swap the screen and close the drawer, and both are checked
        // after the frames render.
        home.findViewById(R.id.nav_home).performClick();
        TestSupport.renderFrames(home, Duration.ofSeconds(1));

        assertTrue(screen() instanceof StationsFragment);
        assertFalse(((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void theTabsSwitchAndTheLinksOpenWhenNotBlocked() throws Exception {
        AppController.blocked = false; // a parent has switched the gateway off
        openAboutFromTheDrawer();
        View about = screen().getView();
        about.findViewById(R.id.tv_privacy).performClick();
        // Links open as started activities, so the next started intent carries the link.
        assertEquals("http://legal.app-site.example/privacypolicy", shadowOf(home).getNextStartedActivity().getDataString());

        ((RadioButton) about.findViewById(R.id.rb_apps)).setChecked(true);
        // Checking the apps radio button swaps the two panels' visibility without any click.
        assertEquals(View.GONE, about.findViewById(R.id.fl_web_content).getVisibility());
        assertEquals(View.VISIBLE, about.findViewById(R.id.fl_cbn_apps).getVisibility());
        RecyclerView apps = about.findViewById(R.id.rv_cbn_apps);
        // Rows are bound after the list loads, so the test waits for the second row before tapping
        // its button.
        idleUntil("the apps", () -> apps.findViewHolderForAdapterPosition(1) != null);
        apps.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image_button).performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        // The app button should open a view intent for that app's store page.
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=YOUR_TRIVIA_APP_ID", store.getDataString());

        ((RadioButton) about.findViewById(R.id.rb_about)).setChecked(true);
        // Checking the about tab again brings the web panel back.
        assertEquals(View.VISIBLE, about.findViewById(R.id.fl_web_content).getVisibility());
        assertEquals(View.GONE, about.findViewById(R.id.fl_cbn_apps).getVisibility());
    }
}
