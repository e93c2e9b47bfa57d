/*
 * Drives the parental gateway inside a Robolectric HomeActivity. A protected action, such as
 * creating a profile or opening a legal link from the About screen, shows the gateway. Holding its
 * triangle for three seconds leads to a confirm dialog, then to a controls dialog with an on/off
 * switch. setUp calls resetApp, starts a stub server and provides the player service before
 * building the activity, and tearDown stops the server and resets again. The tests check where
 * control ends up after the dialogs close: the destination screen, the link that was started,
 * whether AppController still reports blocked, and how often confirmation is asked across repeated
 * passes.
 */
package com.melmetor.cbnradio;

import static com.melmetor.cbnradio.TestSupport.advance;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Vibrator;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melmetor.cbnradio.helpers.AppController;
import com.melmetor.cbnradio.views.about.AboutFragment;
import com.melmetor.cbnradio.views.home.HomeActivity;
import com.melmetor.cbnradio.views.profile.create.CreateProfileFragment;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.CbnServer;

/**
 * The parental gateway as a blocked app shows it (blocked is where the app starts).
 */
@RunWith(RobolectricTestRunner.class)
public class GatewayTest {
    /**
     * Expected data string of the intent the privacy link starts; two tests compare nextLink
     * against it.
     */
    private static final String PRIVACY = "http://legal.app-site.example/privacypolicy";
    private CbnServer server;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        server = TestSupport.startServer(0);
        TestSupport.providePlayerService();
        // setup() takes the activity through create, start and resume, so its views and fragment
        // container exist before any test clicks.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        TestSupport.resetApp();
    }

    /**
     * Tests cast this to the screen they expect, so a ClassCastException means navigation ended
     * somewhere else.
     */
    private Fragment screen() {
        return TestSupport.screen(home);
    }

    /**
     * Runs pending main-looper work first, so a dialog posted by the last click is visible. It
     * returns the latest dialog only while that dialog is still showing, so a dismissed one gives
     * null; tests use this to assert that nothing is open.
     */
    private Dialog shownDialog() {
        advance(Duration.ZERO);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * Only works while an AboutFragment is the current screen; otherwise the cast fails.
     */
    private void openPrivacyLink() {
        ((AboutFragment) screen()).getView().findViewById(R.id.tv_privacy).performClick();
    }

    /**
     * Replaces the container's fragment directly instead of navigating to it. The zero advance
     * runs the commit before the next lookup.
     */
    private void openAbout() {
        home.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, AboutFragment.newInstance()).commit();
        advance(Duration.ZERO);
    }

    /**
     * Consumes the next started activity, so a second call returns the one after it. Null means no
     * activity was started since the last call.
     */
    private String nextLink() {
        android.content.Intent next = shadowOf(home).getNextStartedActivity();
        return next == null ? null : next.getDataString();
    }

    /**
     * A three-second hold must vibrate for 300 ms and ask for confirmation. The controls must then
     * show the switch still checked, and closing must continue to the create-profile screen with
     * the app still blocked.
     */
    @Test
    public void holdingTheTrianglePassesThroughTheConfirmDialogToTheDestination() {
        home.openProfile();
        screen().getView().findViewById(R.id.tv_create_profile).performClick();

        TestSupport.holdTriangle(Duration.ofSeconds(3));

        Vibrator vibrator = (Vibrator) home.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
        Dialog confirm = shownDialog();
        assertEquals(home.getString(R.string.gateway_off_desc), ((TextView) confirm.findViewById(R.id.tvDesc)).getText().toString());
        // Yes leads to the controls dialog rather than straight to the destination.
        confirm.findViewById(R.id.btn_yes).performClick();
        Dialog controls = shownDialog();
        assertTrue(((Switch) controls.findViewById(R.id.gateway_switch)).isChecked());
        controls.findViewById(R.id.icon_close).performClick();

        assertTrue(screen() instanceof CreateProfileFragment);
        assertTrue(AppController.isBlocked());
    }

    /**
     * While AppController reports a pending prayer screen, switching the gateway off and on again
     * must set callbackFromPrayer. The off step is needed because setChecked(true) on a switch
     * that is already checked fires no change listener.
     */
    @Test
    public void switchingTheGatewayOnFlagsAPendingPrayerScreen() {
        home.openProfile();
        screen().getView().findViewById(R.id.tv_create_profile).performClick();
        TestSupport.holdTriangle(Duration.ofSeconds(3));
        shownDialog().findViewById(R.id.btn_yes).performClick();
        AppController.getInstance().setIsPrayerFragment(true);
        Switch gatewaySwitch = shownDialog().findViewById(R.id.gateway_switch);
        gatewaySwitch.setChecked(false);
        gatewaySwitch.setChecked(true);

        assertTrue(home.callbackFromPrayer);
    }

    /**
     * A two-second hold closes the gateway without any confirm dialog, even after two more seconds
     * pass. The oval, the rectangle and close each close it as well, and none of these starts the
     * link.
     */
    @Test
    public void aShortPressAndTheOtherShapesOnlyClose() {
        openAbout();
        openPrivacyLink();
        TestSupport.holdTriangle(Duration.ofSeconds(2));
        advance(Duration.ofSeconds(2));
        assertNull(shownDialog());

        for (int shape : new int[]{R.id.ivOval, R.id.ivRectangle, R.id.icon_close}) {
            openPrivacyLink();
            shownDialog().findViewById(shape).performClick();
            assertNull(shownDialog());
        }
        assertNull(nextLink());
    }

    /**
     * Switching the gateway off and closing opens the pending privacy link and clears the blocked
     * flag. The terms link then opens directly, with no dialog.
     */
    @Test
    public void switchingTheGatewayOffLetsTheNextLinkOpenDirectly() {
        openAbout();
        openPrivacyLink();
        TestSupport.holdTriangle(Duration.ofSeconds(3));
        shownDialog().findViewById(R.id.btn_yes).performClick();
        Dialog controls = shownDialog();
        ((Switch) controls.findViewById(R.id.gateway_switch)).setChecked(false);
        controls.findViewById(R.id.icon_close).performClick();
        assertEquals(PRIVACY, nextLink());
        assertFalse(AppController.isBlocked());

        ((AboutFragment) screen()).getView().findViewById(R.id.tv_terms).performClick();

        assertNull(shownDialog());
        assertEquals("http://legal.app-site.example/termsofuse", nextLink());
    }

    /**
     * Six passes through the gateway on the same About screen. Only passes 1 and 5 must show the
     * confirm dialog, and every pass must still start the privacy link.
     */
    @Test
    public void theFirstPassAndEveryFifthAskForConfirmation() {
        openAbout();
        for (int pass = 1; pass <= 6; pass++) {
            openPrivacyLink();
            TestSupport.holdTriangle(Duration.ofSeconds(3));
            Dialog shown = shownDialog();
            // shown is null on passes that go straight to the link, hence the null check; only the
            // confirm dialog has a tvDesc view.
            boolean asks = shown != null && shown.findViewById(R.id.tvDesc) != null;
            // Expected is true only for pass 1 and pass 5; for example, pass 3 expects false. The
            // pass number labels any failure.
            assertEquals("pass " + pass, pass == 1 || pass == 5, asks);
            if (asks) {
                // "No" keeps the gateway on and goes on to the link
                shown.findViewById(R.id.btn_no).performClick();
            }
            assertEquals("pass " + pass, PRIVACY, nextLink());
        }
    }
}
