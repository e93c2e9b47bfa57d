/*
 * Drives the login, create profile, reset password, change password and edit account screens
 * inside the home activity, typing into fields and tapping views as a user would, against a local
 * server started for each test. The helpers look views up on whatever screen is current at each
 * call, so they keep working as screens replace each other. dialog() waits because server answers
 * arrive later. Several tests chain screens: logIn and fillProfile both start from openLogin, and
 * the error-page test moves the server property away and back to reach each screen's failure path.
 */
package com.melmetor.cbnradio;

import static com.melmetor.cbnradio.TestSupport.advance;
import static com.melmetor.cbnradio.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.melmetor.cbnradio.helpers.AppController;
import com.melmetor.cbnradio.helpers.PreferenceManager;
import com.melmetor.cbnradio.views.BaseFragment;
import com.melmetor.cbnradio.views.home.HomeActivity;
import com.melmetor.cbnradio.views.profile.changepassword.ChangePasswordFragment;
import com.melmetor.cbnradio.views.profile.changepassword.ChangePasswordSuccessFragment;
import com.melmetor.cbnradio.views.profile.create.CreateProfileFragment;
import com.melmetor.cbnradio.views.profile.edit.EditAccountFragment;
import com.melmetor.cbnradio.views.profile.login.LoginFragment;
import com.melmetor.cbnradio.views.profile.reset.ResetPasswordSuccessFragment;
import com.melmetor.cbnradio.views.stations.StationsFragment;
import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.CbnServer;

/**
 * A tall screen is used here, and the small-screen test at the end overrides it to check
 * scrolling.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class AccountsTest {
    private CbnServer server;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        AppController.blocked = false; // a parent has switched the gateway off
        server = TestSupport.startServer(0);
        TestSupport.providePlayerService();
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

    /**
     * Opens a screen in the home screen's container, as one opened from a menu would be.
     */
    private Fragment open(Fragment fragment) {
        // The back stack entry lets a back press from the opened screen return to the one below.
        home.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment)
                .addToBackStack(null).commit();
        return screen();
    }

    private void type(int id, String text) {
        ((EditText) screen().getView().findViewById(id)).setText(text);
    }

    private void click(int id) {
        screen().getView().findViewById(id).performClick();
    }

    private CharSequence error(int wrapper) {
        // Returns null when the field shows no error, which the edit account test relies on.
        return ((TextInputLayout) screen().getView().findViewById(wrapper)).getError();
    }

    /**
     * The dialog that a screen shows, once it is there.
     */
    private AlertDialog dialog() throws InterruptedException {
        // Server answers arrive later, so this polls until an alert dialog is both the latest
        // dialog and showing.
        idleUntil("a dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * The stations screen's profile icon opens the login screen of a logged-out user.
     */
    private void openLogin() {
        home.findViewById(R.id.iv_profile).performClick();
        assertTrue(screen() instanceof LoginFragment);
    }

    private void logIn(String user, String password) throws InterruptedException {
        openLogin();
        type(R.id.et_email, user);
        type(R.id.et_password, password);
        click(R.id.btn_send);
        // A login counts as done when the app is back on the stations screen, so this waits for
        // that screen.
        idleUntil("the login", () -> screen() instanceof StationsFragment);
    }

    @Test
    public void loginChecksItsFieldsAndStoresTheLogin() throws Exception {
        openLogin();
        // Send stays disabled until both fields have text, whether or not the text is valid.
        assertFalse(screen().getView().findViewById(R.id.btn_send).isEnabled());
        type(R.id.et_email, "ann");
        type(R.id.et_password, "short");
        assertTrue(screen().getView().findViewById(R.id.btn_send).isEnabled());
        // Both fields fail the form's own checks, so each wrapper shows its own error before any
        // request is made.
        click(R.id.btn_send);
        assertEquals("Enter valid email/username", error(R.id.email_wrapper));
        assertEquals("Password must contain minimum 7 characters", error(R.id.password_wrapper));

        type(R.id.et_email, "superkid");
        type(R.id.et_password, "wrong-password");
        click(R.id.btn_send);
        // A known user with a wrong password gets the server's invalid-password message in a
        // dialog, which the negative button closes.
        assertEquals(home.getString(R.string.FAILED_INVALID_PASSWORD), message(dialog()));
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        type(R.id.et_password, "joshua19");
        click(R.id.btn_send);
        idleUntil("the way back home", () -> screen() instanceof StationsFragment);
        // A successful login shows a toast and stores the login: the user id, the id joined with
        // the user name, the login response and a 36-character auth token.
        assertEquals("You have successfully logged in to your account.", ShadowToast.getTextOfLatestToast());
        PreferenceManager preferences = PreferenceManager.getInstance(home);
        assertEquals("5001", preferences.getUserId());
        assertEquals("5001superkid", preferences.getUserName());
        assertEquals("superkid", preferences.getLoggedInResponse().getContactUserName());
        assertEquals(36, preferences.getCBNAuth().length());
    }

    /**
     * Fills the create profile form from the login screen, country and birth date through their
     * pickers.
     */
    private void fillProfile(String userName, String email) throws InterruptedException {
        openLogin();
        click(R.id.tv_create_profile);
        assertTrue(screen() instanceof CreateProfileFragment);
        type(R.id.et_create_first_name, "Joy");
        type(R.id.et_create_last_name, "Pepper");
        type(R.id.et_create_user_name, userName);
        type(R.id.et_email_create, email);
        // The password and its confirmation match, so no confirm error blocks sending.
        type(R.id.et_create_password, "secret77");
        type(R.id.et_create_confirm_password, "secret77");

        // the first tap fetches the countries and lists them
        click(R.id.et_create_user_country);
        // Position 4 is the fifth country listed, and the field should then show the one asserted
        // below.
        dialog().getListView().performItemClick(null, 4, 4);
        advance(Duration.ZERO);
        assertEquals("Kenya", ((EditText) screen().getView().findViewById(R.id.et_create_user_country)).getText().toString());

        click(R.id.et_create_user_birthdate);
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's month is zero-based, so 4 shows as 5, and the field writes the day before
        // the month.
        datePicker.updateDate(2014, 4, 9);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        advance(Duration.ZERO);
        assertEquals("9/5/2014", ((EditText) screen().getView().findViewById(R.id.et_create_user_birthdate)).getText().toString());

        click(R.id.btn_male);
        // Even with every field filled, send stays disabled until the agree box is ticked.
        assertFalse(screen().getView().findViewById(R.id.btn_send).isEnabled());
        click(R.id.cb_agree);
    }

    @Test
    public void createProfileRegistersOnceAndRefusesTheSameUserName() throws Exception {
        fillProfile("joypepper", "joy@kids-radio.example");
        click(R.id.btn_send);
        AlertDialog success = dialog();
        assertEquals("Account created successfully. A mail has been sent to you for confirmation.", message(success));
        // Closing the success dialog takes the app back to the stations screen.
        success.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleUntil("the way back home", () -> screen() instanceof StationsFragment);

        // The same user name with a different email must be refused by the server as a duplicate.
        fillProfile("joypepper", "joy2@kids-radio.example");
        click(R.id.btn_send);
        assertEquals(home.getString(R.string.FAILED_DUPLICATE_USERNAME), message(dialog()));
    }

    @Test
    public void resetPasswordKnowsTheUsers() throws Exception {
        openLogin();
        click(R.id.tv_forgot_password);
        // An unknown name gets the invalid-user message, while a known user's email reaches the
        // success screen.
        type(R.id.et_email, "nobody-here");
        click(R.id.btn_send);
        assertEquals(home.getString(R.string.FAILED_USERNAME_INVALID), message(dialog()));
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        type(R.id.et_email, "superkid@kids-radio.example");
        click(R.id.btn_send);
        idleUntil("the success screen", () -> screen() instanceof ResetPasswordSuccessFragment);
    }

    @Test
    public void changePasswordNeedsTheOldOneAndThenLogsInWithTheNewOne() throws Exception {
        // The change needs a logged-in session, so the test logs in first.
        logIn("superkid", "joshua19");
        open(ChangePasswordFragment.newInstance());
        type(R.id.et_old_password, "joshua19");
        type(R.id.et_create_password, "galilee77");
        type(R.id.et_create_confirm_password, "galilee78");
        // The mismatched confirmation is caught on the form, before anything is sent.
        click(R.id.btn_send);
        assertEquals("The specified password do not match", error(R.id.confirm_wrapper));

        type(R.id.et_old_password, "not-my-password");
        type(R.id.et_create_confirm_password, "galilee77");
        // New passwords that match but a wrong old one reach the server and come back as an
        // invalid password.
        click(R.id.btn_send);
        assertEquals(home.getString(R.string.FAILED_INVALID_PASSWORD), message(dialog()));
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        type(R.id.et_old_password, "joshua19");
        click(R.id.btn_send);
        // The right old password leads to the success screen that shows the changed-password
        // message.
        idleUntil("the success screen", () -> screen() instanceof ChangePasswordSuccessFragment);

        // Clearing the token logs the user out, so openLogin inside logIn finds the login screen
        // again.
        PreferenceManager.getInstance(home).clearAccessToken();
        home.showHome();
        // The new password now logs in, to the same user id as before.
        logIn("superkid", "galilee77");
        assertEquals("5001", PreferenceManager.getInstance(home).getUserId());
    }

    @Test
    public void editAccountChecksTheEmailThenGoesBack() throws Exception {
        // The edit screen is opened directly, with no login stored.
        open(EditAccountFragment.newInstance());
        type(R.id.et_email_create, "a@b");
        click(R.id.btn_send);
        assertEquals("Enter valid email", error(R.id.email_wrapper));

        type(R.id.et_email_create, "ann@kids-radio.example");
        // Typing a valid address clears the error before send is tapped.
        assertNull(error(R.id.email_wrapper));
        click(R.id.btn_send);
        // A valid email goes straight back to the stations screen, so this is checked without
        // waiting.
        assertTrue(screen() instanceof StationsFragment);
    }

    /**
     * Checks the current dialog's message and closes it so the next step can go on.
     */
    private void answerAndClose(String expected) throws InterruptedException {
        assertEquals(expected, message(dialog()));
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    @Test
    public void anErrorPageFromTheServerShowsTheCommonError() throws Exception {
        String common = home.getString(R.string.COMMON_ERROR);
        // The current server property is kept so the create profile step can load its country list
        // from the usual server.
        String standIn = System.getProperty(AppController.SERVER_PROPERTY);
        // a server whose every answer is an HTML error page
        HttpServer page = TestSupport.serve(500, "<html><body>Internal Server Error</body></html>", new AtomicReference<>());
        String errorPage = "http://127.0.0.1:" + page.getAddress().getPort();
        // From here on, every request the screens below make gets the error page.
        System.setProperty(AppController.SERVER_PROPERTY, errorPage);
        try {
            openLogin();
            type(R.id.et_email, "superkid");
            type(R.id.et_password, "joshua19");
            click(R.id.btn_send);
            // Each screen should turn the HTML error answer into the common error message.
            answerAndClose(common);

            // Closing the dialog leaves the login screen in place, so its forgot-password link can
            // still be tapped.
            click(R.id.tv_forgot_password);
            type(R.id.et_email, "superkid");
            click(R.id.btn_send);
            answerAndClose(common);

            // Change password is opened directly, with no login stored.
            open(ChangePasswordFragment.newInstance());
            type(R.id.et_old_password, "joshua19");
            type(R.id.et_create_password, "galilee77");
            type(R.id.et_create_confirm_password, "galilee77");
            click(R.id.btn_send);
            answerAndClose(common);

            // the country list comes from the stand-in server
            System.setProperty(AppController.SERVER_PROPERTY, standIn);
            // Back on the home screen, fillProfile starts again from the login screen.
            home.showHome();
            fillProfile("joypepper", "joy@kids-radio.example");
            // Only the create request itself meets the error page.
            System.setProperty(AppController.SERVER_PROPERTY, errorPage);
            click(R.id.btn_send);
            answerAndClose(common);
        } finally {
            // Stops the error-page server even when an assertion fails.
            page.stop(0);
        }
    }

    @Test
    public void aLoaderShowsOnlyOnceAndClosesEvenBeforeItIsUp() throws Exception {
        openLogin();
        BaseFragment login = (BaseFragment) screen();
        // All show and hide calls happen before the main looper is advanced, so a loader may be
        // hidden before it has come up.
        login.showLoader();
        login.showLoader();
        login.hideLoader();
        home.showLoader();
        home.showLoader();
        home.hideLoader();
        home.showLoader();
        home.hideLoader();
        advance(Duration.ZERO);

        // No fragment tagged loading may remain in either manager: a second show must add none,
        // and an early hide must still remove it.
        assertNull(login.getChildFragmentManager().findFragmentByTag("loading"));
        assertNull(home.getSupportFragmentManager().findFragmentByTag("loading"));
    }

    @Test
    @Config(qualifiers = "w360dp-h320dp")
    public void theLoginFormScrollsOnASmallScreen() {
        openLogin();
        ScrollView form = screen().getView().findViewById(R.id.sv_content1);
        long start = SystemClock.uptimeMillis();
        // The finger presses at y 250, drags up in 20-pixel steps to y 50 at times 20 to 200 ms,
        // then lifts at 250 ms, and this upward drag should scroll the form down.
        form.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 100, 250, 0));
        for (int y = 230; y >= 50; y -= 20) {
            form.dispatchTouchEvent(MotionEvent.obtain(start, start + 250 - y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        form.dispatchTouchEvent(MotionEvent.obtain(start, start + 250, MotionEvent.ACTION_UP, 100, 50, 0));

        assertTrue(form.getScrollY() > 0);
    }
}
