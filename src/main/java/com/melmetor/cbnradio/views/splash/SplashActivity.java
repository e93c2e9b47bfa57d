/*
 * Shows the splash screen and holds it until two things have happened: a three-second timer has
 * fired, and the stored alarms have been rescheduled and saved. With network access it first asks
 * SplashController for an update check, whose reply arrives in updateChecked or onError. Without
 * network, or when no update is needed, it asks the controller to fetch alarms, and the chain
 * alarmsFetched, updateAlarms, alarmsUpdated follows. The timer runnable and alarmsUpdated both
 * call moveToNextPage, which routes to onboarding or home only once both flags are set. Meanwhile
 * a background thread started in onCreate records usage times for analytics.
 */
package com.melmetor.cbnradio.views.splash;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.analytics.CBNFireBaseAnalytics;
import com.melmetor.cbnradio.helpers.CBNKeys;
import com.melmetor.cbnradio.helpers.ConnectionDetector;
import com.melmetor.cbnradio.helpers.PreferenceManager;
import com.melmetor.cbnradio.models.Alarm;
import com.melmetor.cbnradio.models.UpdateCheckResponse;
import com.melmetor.cbnradio.views.BaseAppCompactActivity;
import com.melmetor.cbnradio.views.home.HomeActivity;
import com.melmetor.cbnradio.views.onboard.OnBoardActivity;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;

import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class SplashActivity extends BaseAppCompactActivity implements CBNKeys, ISplashActivity {


    Handler handler;
    private AlphaAnimation fadeInAnimation;
    private SplashController splashController;
    private boolean isAlarmUpdated = false;
    private boolean isAnimationCompleted = false;
    /**
     * Runs 3000 ms after onResume. It marks the timer half of the gate as done, stops the fade and
     * tries to leave; if alarms are not yet saved, moveToNextPage does nothing and alarmsUpdated
     * makes the second attempt.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            isAnimationCompleted = true;
            fadeInAnimation.cancel();
            moveToNextPage();
        }
    };
    private static boolean islaunched = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_splash);
        AppCenter.start(getApplication(), "<APPCENTER_APP_SECRET>",
                Analytics.class, Crashes.class);

        TextView tvBuild = findViewById(R.id.tv_build);
        String version = "V: 2.19";
        tvBuild.setText(version);
        tvBuild.setTextColor(Color.WHITE);
        updateScreenNameToAnalytics(
                getString(R.string.screen_Splash), getString(R.string.screen_Splash),
                getString(R.string.screen_Splash), getString(R.string.screen_Splash),
                getString(R.string.screen_Splash));

        splashController = new SplashController(this, this);
        // Alpha goes from 0.35 to fully opaque over 1000 ms, beginning 1500 ms after the animation
        // starts; fill-after keeps the final opacity once it ends.
        fadeInAnimation = new AlphaAnimation(0.35f, 1.0f);
        fadeInAnimation.setDuration(1000);
        fadeInAnimation.setStartOffset(1500);

        fadeInAnimation.setFillAfter(true);
        // This branch decides which callback starts the alarm chain: online goes through
        // updateChecked (or onError), while offline skips the update check and goes straight to
        // the alarm fetch.
        if (ConnectionDetector.haveNetworkConnectivity(this)) {
            splashController.checkForUpdates();
        } else {
            splashController.fetchAlarms();
        }

        // Inside the Runnable, this refers to the Runnable, so the activity is captured here as a
        // Context for the preference and analytics calls.
        Context ctx = this;
        // Records first/last usage times and reports the user type in the background
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String hasUserId;

                // Sent to analytics as the string "true" or "false" together with the user type.
                if (PreferenceManager.getInstance(ctx).getUserId().isEmpty()) {
                    hasUserId = "false";
                } else {
                    hasUserId = "true";
                }

                // On a first launch, first and last used time are the same instant and the gap is
                // 0. Later launches store the whole days since the previous launch, then move the
                // last-used time to now.
                if (PreferenceManager.getInstance(ctx).isFirstTimeLaunch()) {
                    Long time = Calendar.getInstance().getTimeInMillis();
                    PreferenceManager.getInstance(ctx).setFirstUsedTime(time);
                    PreferenceManager.getInstance(ctx).setLastUsedTime(time);
                    PreferenceManager.getInstance(ctx).setLastUsedDifference(0L);
                    CBNFireBaseAnalytics.setUserPropertyAnalytics(ctx, "New", hasUserId);
                } else {
                    Long time = Calendar.getInstance().getTimeInMillis();
                    Long lastUsedTime = PreferenceManager.getInstance(ctx).getLastUsedTime();
                    Long diff = time - lastUsedTime;
                    // toDays truncates: a gap of 36 hours is stored as 1, and one of 23 hours as
                    // 0.
                    Long diffDays = TimeUnit.MILLISECONDS.toDays(diff);
                    PreferenceManager.getInstance(ctx).setLastUsedDifference(diffDays);
                    PreferenceManager.getInstance(ctx).setLastUsedTime(time);
                    CBNFireBaseAnalytics.setUserPropertyAnalytics(ctx, "Repeat", hasUserId);
                }

            }
        });

        thread.start();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume gets a fresh Handler and a full 3000 ms delay, paired with the removal in
        // onPause, so leaving the screen and coming back restarts the countdown instead of
        // navigating from the background.
        handler = new Handler();
        handler.postDelayed(runnable, 3000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(runnable);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Advances a separate USERTYPE marker by one stage per onStart: absent (read as the
        // default "1") becomes "New", "New" becomes "Repeat", and "Repeat" stays as is. Example:
        // the first start stores "New", the second stores "Repeat".
        SharedPreferences sharedPreferences = this.getSharedPreferences("ONETIMEUSER", MODE_PRIVATE);
        String firstTime = sharedPreferences.getString("USERTYPE", "1");
        Log.d("firsttime checking", firstTime);
        if (firstTime.equalsIgnoreCase("1")) {
            SharedPreferences.Editor editor = this.getSharedPreferences("ONETIMEUSER", MODE_PRIVATE).edit();
            editor.putString("USERTYPE", "New");
            editor.apply();
        } else if (firstTime.equalsIgnoreCase("New")) {
            SharedPreferences.Editor editor = this.getSharedPreferences("ONETIMEUSER", MODE_PRIVATE).edit();
            editor.putString("USERTYPE", "Repeat");
            editor.apply();
        }

    }

    @Override
    public void onAlertDialogClickListener(boolean isPositive) {
    }

    /**
     * Empty override with no super call, so back presses are ignored while the splash is showing.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * When online, errors block on a non-cancelable dialog whose Retry reruns the update check.
     * When offline, they fall back to the local alarm fetch so the splash can still finish.
     */
    @Override
    public void onError(String err) {
        if (ConnectionDetector.haveNetworkConnectivity(this)) {
            new AlertDialog.Builder(this, R.style.Theme_AppTheme_DialogTheme)
                    .setTitle("Error")
                    .setMessage(err)
                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            splashController.checkForUpdates();
                        }
                    })
                    .setCancelable(false)
                    .show();
        } else {
            splashController.fetchAlarms();
        }
    }

    @Override
    public void alarmsFetched(List<Alarm> data) {
        // Hands the loaded alarms back to the controller to be rescheduled and saved; completion
        // arrives in alarmsUpdated.
        splashController.updateAlarms(data);
    }

    @Override
    public void alarmsUpdated() {
        isAlarmUpdated = true;
        moveToNextPage();
    }

    @Override
    public void updateChecked(final UpdateCheckResponse updateCheckResponse) {
        // getUpdateNeeded returns a string that is parsed as an integer; only the value 1 brings
        // up the update dialog.
        int updateNeeded = Integer.parseInt(updateCheckResponse
                .getUpdateNeeded());
        if (updateNeeded == 1) {

            // The dialog cannot be dismissed, and its only button opens the Android update URL and
            // finishes. This path never fetches alarms, so isAlarmUpdated stays false and
            // moveToNextPage never routes.
            new AlertDialog.Builder(this, R.style.Theme_AppTheme_DialogTheme)
                    .setTitle("New Version Available")
                    .setMessage(
                            updateCheckResponse
                                    .getMesage())
                    .setPositiveButton(
                            updateCheckResponse
                                    .getUrlText(),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    Intent updateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateCheckResponse.getUrlAndroid()));
                                    startActivity(updateIntent);
                                    finish();
                                }
                            }).setCancelable(false).show();
        } else {
            // Any value other than 1 continues into the alarm chain.
            splashController.fetchAlarms();
        }
    }

    /**
     * Called from the timer runnable and from alarmsUpdated, and routes only once both flags are
     * true. Example: alarms saved at 800 ms set isAlarmUpdated but the call returns early; at 3000
     * ms the runnable sets isAnimationCompleted and that call routes.
     */
    private void moveToNextPage() {
        Log.d("splash test", "isAlarmUpdated" + Boolean.toString(isAlarmUpdated));
        Log.d("splash test", "isAnimationCompleted" + Boolean.toString(isAnimationCompleted));

        Log.d("splash test", "iislaunched" + Boolean.toString(islaunched));
        //The below calls are part firebase analytics
        String token = PreferenceManager.getInstance(this).getUserId();
        // Without a stored user id, a new random UUID is reported on each call; it is not saved
        // here.
        if (token.isEmpty()) {
            token = UUID.randomUUID().toString();
            CBNFireBaseAnalytics.setUserPropertyLoginStatusAnalytics(this, "not_logged_in", token);
        } else {
            CBNFireBaseAnalytics.setUserPropertyLoginStatusAnalytics(this, "logged_in", token);
        }

        if (isAlarmUpdated  && isAnimationCompleted) {
            // Onboarding is shown on a first launch, or when the show-me-again preference is set;
            // otherwise home is shown. Every route uses SINGLE_TOP with CLEAR_TOP and finishes the
            // splash.
            if (PreferenceManager.getInstance(this).isFirstTimeLaunch()) {

                Intent intent = new Intent(this, OnBoardActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();


            } else {
                if(PreferenceManager.getInstance(this).isShowMeAgain()){
                    Intent intent = new Intent(this, OnBoardActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }else{
                    Intent intent = new Intent(this, HomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();

                }


            }
            finish();
        }
    }
}
