/*
 * Runs the app from its launcher intent through the splash and first-launch screens to the home
 * screen. Each loop pass waits for the current screen to start another activity, builds that
 * activity from the intent's component, and taps its get started button if it has one. Once the
 * home list has its feeds, it prints every visible text in the window and draws the decor view
 * into a PNG.
 */
package com.melmetor.cbnradio;

import static com.melmetor.cbnradio.TestSupport.advance;
import static com.melmetor.cbnradio.TestSupport.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.CbnServer;

/**
 * The README's start command: starts the stand-in server, launches the app from the manifest's
 * launcher activity the way a phone would (the device's part, such as binding the player service
 * and granting permissions, is done here), lets the splash run its course, goes through the first
 * launch's welcome screen, prints what the home screen shows and saves a screenshot.
 * Not part of the test run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Minimum build 0; startServer also sets the cbn.server property printed below.
        CbnServer server = TestSupport.startServer(0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        TestSupport.providePlayerService();
        System.out.println("stand-in server: " + System.getProperty("cbn.server"));

        // The manifest's launcher activity, as a phone would start it.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = open(launch);
        // Moves the looper clock 3 s so the splash timer fires.
        advance(Duration.ofSeconds(3));
        // Keeps going while the screen has started another activity or is still the splash; if no
        // next activity starts within idleUntil's 15 s, the run fails there.
        while (shadowOf(screen).peekNextStartedActivity() != null || screen.getClass().getSimpleName().equals("SplashActivity")) {
            Activity current = screen;
            idleUntil("the next screen", () -> shadowOf(current).peekNextStartedActivity() != null);
            // getNextStartedActivity consumes the intent, so the loop's peek then sees only what
            // the new screen starts.
            screen = open(shadowOf(current).getNextStartedActivity());
            if (screen.findViewById(R.id.btn_get_started) != null) {
                screen.findViewById(R.id.btn_get_started).performClick();
            }
        }
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // More than 3 items means the feeds have arrived, not just the list's first rows.
        idleUntil("the home screen's feeds", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 3);
        // Gives one more second for images and layout to settle before the capture.
        advance(Duration.ofSeconds(1));

        System.out.println("screen: " + screen.getClass().getSimpleName());
        printTexts(screen.getWindow().getDecorView());
        View root = screen.getWindow().getDecorView();
        // The bitmap has the decor view's laid-out size; drawing into it needs the native graphics
        // mode set on the class.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The folder comes from cbn.screenshotDir, or target/screenshots when unset.
        File png = new File(System.getProperty("cbn.screenshotDir", "target/screenshots"), "home.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
        server.stop();
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        // Builds the activity class that the intent names and runs it through setup, as the system
        // would.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void printTexts(View view) {
        // An invisible or gone view is skipped with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only non-empty texts are printed, indented by two spaces, in depth-first order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
