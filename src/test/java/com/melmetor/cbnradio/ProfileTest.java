/*
 * Exercises HomeActivity's profile screen for a logged-in user. setUp switches the gateway off,
 * logs in through the login form, and saves the feeds at home rows 3 and 5 through their popup
 * menus. It then writes a saved feed for another user id straight into the database and opens
 * ProfileFragment. The tests check the name the server returns, that only this user's saved feeds
 * are listed, and removing and sharing a feed. They also check that logging out clears the login
 * and every saved feed, and that a 300 by 200 picture is cropped to a 200 square, stored and
 * shown.
 */
package com.melmetor.cbnradio;

import static com.melmetor.cbnradio.TestSupport.advance;
import static com.melmetor.cbnradio.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melmetor.cbnradio.helpers.AppController;
import com.melmetor.cbnradio.helpers.PreferenceManager;
import com.melmetor.cbnradio.models.db.CBNDatabase;
import com.melmetor.cbnradio.models.db.FeedsDbItem;
import com.melmetor.cbnradio.views.home.HomeActivity;
import com.melmetor.cbnradio.views.profile.ProfileFragment;
import com.melmetor.cbnradio.views.stations.StationsFragment;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.CbnServer;

/**
 * NATIVE graphics mode gives real bitmap encoding, decoding and pixel values, which the picture
 * test measures. The tall qualifier keeps rows up to position 5 laid out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1600dp")
public class ProfileTest {
    private CbnServer server;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        AppController.blocked = false; // a parent has switched the gateway off
        server = TestSupport.startServer(0);
        TestSupport.providePlayerService();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        // superkid logs in and saves two feeds from the home screen
        home.findViewById(R.id.iv_profile).performClick();
        advance(Duration.ZERO);
        Fragment login = screen();
        ((EditText) login.getView().findViewById(R.id.et_email)).setText("superkid");
        ((EditText) login.getView().findViewById(R.id.et_password)).setText("joshua19");
        login.getView().findViewById(R.id.btn_send).performClick();
        idleUntil("the login", () -> screen() instanceof StationsFragment);
        RecyclerView list = home.findViewById(R.id.recycler_view);
        idleUntil("the feeds", () -> list.findViewHolderForAdapterPosition(5) != null);
        // Saves home rows 3 and 5. Resetting the toast before each click makes the wait see this
        // save's toast, not the previous one.
        for (int row : new int[]{3, 5}) {
            ShadowToast.reset();
            list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.iv_more).performClick();
            TestSupport.clickPopupMenuItem("Save");
            idleUntil("the save", () -> ShadowToast.getLatestToast() != null);
        }
        // a feed that another user of this device saved
        FeedsDbItem other = new FeedsDbItem();
        other.setSlNo(102);
        // A user id other than the logged-in one, so the profile must leave it out. Its title
        // matches the unsaved home feed at row 4, so only the user filter keeps it off the list.
        other.setUserId("9999");
        other.setFeed("{\"id\":\"102\",\"title\":\"Sing along this summer\"}");
        database(() -> {
            CBNDatabase.getDatabase(home).daoSaveFeedAccess().insertOnlySingleRecord(other);
            return null;
        });

        // Now that a user is logged in, the same icon opens ProfileFragment instead of the login
        // form.
        home.findViewById(R.id.iv_profile).performClick();
        advance(Duration.ZERO);
        assertTrue(screen() instanceof ProfileFragment);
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
     * Runs work on a new single-thread executor and blocks for its result, keeping database calls
     * off the main thread.
     */
    private <T> T database(Callable<T> work) throws Exception {
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    private RecyclerView feeds() {
        return screen().getView().findViewById(R.id.recycler_view);
    }

    /**
     * Rows 0 and 1 are not feeds, so reading starts at position 2. A row not yet laid out adds
     * null, which callers wait past.
     */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 2; i < feeds().getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = feeds().findViewHolderForAdapterPosition(i);
            titles.add(row == null ? null : ((TextView) row.itemView.findViewById(R.id.tv_heading)).getText().toString());
        }
        return titles;
    }

    @Test
    public void theProfileListsThisUsersSavedFeedsUnderTheNameTheServerKnows() throws Exception {
        idleUntil("the user's name", () -> "Super Kid".equals(((TextView) screen().getView().findViewById(R.id.tv_user_name)).getText().toString()));
        // Exactly the two feeds this user saved, in this order; the other user's feed must not
        // appear.
        idleUntil("the saved feeds", () -> titles().equals(List.of("A verse for today", "Meet the Superbook team")));
    }

    @Test
    public void aFeedIsRemovedAndAnotherShared() throws Exception {
        // Waits until both feed rows are bound, so that position 2 is the first saved feed.
        idleUntil("the saved feeds", () -> titles().size() == 2 && titles().get(1) != null);

        feeds().findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_more).performClick();
        TestSupport.clickPopupMenuItem("Remove");
        idleUntil("the removal", () -> titles().equals(List.of("Meet the Superbook team")));
        // Only one saved feed remains for the logged-in user's id.
        assertEquals(1, (int) database(() -> CBNDatabase.getDatabase(home).daoSaveFeedAccess().fetchAllDataByUserId("5001").size()));

        feeds().findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_more).performClick();
        TestSupport.clickPopupMenuItem("Share");
        // The chooser's wrapped intent must carry text that starts with the title, then a blank
        // line, then the feed's text.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .startsWith("Meet the Superbook team\n\nChris, Joy and Gizmo travel through time"));
    }

    @Test
    public void loggingOutClearsTheSavedFeedsAndTheLogin() throws Exception {
        // Position 0 is the header row that holds the log-out control.
        idleUntil("the profile", () -> feeds().findViewHolderForAdapterPosition(0) != null);
        feeds().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_log_out).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        idleUntil("the home screen", () -> screen() instanceof StationsFragment);
        assertNull(PreferenceManager.getInstance(home).getLoggedInResponse());
        // fetchAllData counts every user's rows, so zero means the other user's feed was removed
        // as well.
        assertEquals(0, (int) database(() -> CBNDatabase.getDatabase(home).daoSaveFeedAccess().fetchAllData().size()));
    }

    @Test
    public void aPickedPictureIsCroppedSquareAndShown() throws Exception {
        // the device's part: permissions granted, a picture in the gallery and the picker's answer
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A 300 by 200 solid red PNG in the cache directory, which the picker's answer below
        // points to.
        File picture = new File(home.getCacheDir(), "holiday.png");
        Bitmap red = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        screen().getView().findViewById(R.id.iv_profile).performClick();
        // The profile image tap starts the cropper for a result, and that request intent is used
        // to build a real CropImageActivity.
        Intent cropRequest = shadowOf(home).getNextStartedActivityForResult().intent;
        Activity crop = Robolectric.buildActivity(CropImageActivity.class, cropRequest).setup().get();
        // The cropper itself asks for ACTION_GET_CONTENT. Answering with the file's URI makes it
        // crop and finish straight away.
        ShadowActivity.IntentForResult pick = shadowOf(crop).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(crop).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertTrue(crop.isFinishing());
        // Feeding the cropper's result back to home saves the image and shows the toast.
        shadowOf(home).receiveResult(cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        assertEquals("Profile image updated", ShadowToast.getTextOfLatestToast());
        // The file name joins the user id and the login name. A 300 by 200 input must come out 200
        // by 200, the shorter side.
        File stored = new File(home.getExternalFilesDir(null), "cbn_sb_profile/cbn_sb_user_5001superkid.jpg");
        Bitmap square = BitmapFactory.decodeFile(stored.getPath());
        assertEquals(200, square.getWidth());
        assertEquals(200, square.getHeight());
        ImageView shown = screen().getView().findViewById(R.id.iv_profile);
        // The image view updates later, so the wait needs a bitmap whose centre pixel has a red
        // channel above 200, which shows the red picture is displayed.
        idleUntil("the picture", () -> {
            if (!(shown.getDrawable() instanceof BitmapDrawable)) {
                return false;
            }
            Bitmap bitmap = ((BitmapDrawable) shown.getDrawable()).getBitmap();
            return Color.red(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2)) > 200;
        });
    }
}
