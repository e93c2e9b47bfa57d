/*
 * Supplies the shared behaviour for the app's activities: a single loader dialog, the error and
 * session-expiry callbacks that close it, and screen-view analytics. showLoader and hideLoader
 * share one dialog reference, and both callbacks call hideLoader, so a reported failure does not
 * leave the loader up. The Firebase instance is obtained in onCreate, and
 * updateScreenNameToAnalytics reports to Firebase only after that has run; the Appboy event and
 * the logged context map do not depend on it.
 */
package com.melmetor.cbnradio.views;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.appboy.Appboy;
import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.analytics.CBNFireBaseAnalytics;
import com.melmetor.cbnradio.analytics.EventNames;
import com.melmetor.cbnradio.components.LoaderDialogFragment;
import com.melmetor.cbnradio.helpers.PreferenceManager;
import com.melmetor.cbnradio.interfaces.IAlertDialog;
import com.melmetor.cbnradio.interfaces.IBaseView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public abstract class BaseAppCompactActivity extends AppCompatActivity implements IBaseView, IAlertDialog {
    /**
     * Current loader dialog, or null when none is shown; only showLoader sets it, and every
     * hideLoader call clears it.
     */
    private LoaderDialogFragment mLoaderDialogFragment;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onError(String exceptionTitle) {
        // The message is shown as a long toast, then any open loader is closed so the screen is
        // usable again.
        Toast.makeText(this, exceptionTitle, Toast.LENGTH_LONG).show();
        hideLoader();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here so updateScreenNameToAnalytics can report to Firebase; if that method runs
        // before onCreate, the Firebase step is skipped.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    @Override
    public void onInvalidSession(String exceptionTitle) {
        // An invalid session only closes the loader here; no message is shown.
        hideLoader();
    }

    @Override
    public void showLoader() {
        // A loader that is still up is closed first, so only one is ever shown and hideLoader
        // dismisses it.
        hideLoader();
        mLoaderDialogFragment = new LoaderDialogFragment();
        mLoaderDialogFragment.show(getSupportFragmentManager(), "loading");
    }

    @Override
    public void hideLoader() {
        // The dialog has a fragment manager from the moment show() queues it until it is removed,
        // so this also closes one whose transaction has not run yet. dismissAllowingStateLoss
        // keeps this callable after the activity has saved its state.
        if (mLoaderDialogFragment != null && mLoaderDialogFragment.getFragmentManager() != null) {
            mLoaderDialogFragment.dismissAllowingStateLoss();
        }
        mLoaderDialogFragment = null;
    }

    /**
     * Reports a screen view in three steps: a Firebase load-screen event, an Appboy custom event
     * named after screenName, and a map of context fields built from the current local time, the
     * login state and the visitor type, which is written to the log as JSON.
     */
    protected void updateScreenNameToAnalytics(String screenName, String siteSection, String subsection1, String subsection2, String subsection3) {
        if (mFirebaseAnalytics != null) {
            CBNFireBaseAnalytics.updateScreenNameToAnalyticsNew(this,screenName, siteSection, subsection1, subsection2, subsection3, "Title", EventNames.LoadScreenEvent,new ArrayList<>());
        }
        Appboy.getInstance(this).logCustomEvent(screenName);
        String androidVersion = Build.VERSION.RELEASE;
        Calendar calendar = Calendar.getInstance();
        // Calendar.getInstance uses the device's default time zone and locale, so at 14:35 local
        // time hourOfDay is 14 and minuteOfDay becomes 14 * 60 + 35 = 875.
        int hourOfDay =calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);
        int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        int year = calendar.get(Calendar.YEAR);
        // minutes elapsed since midnight
        int minuteOfDay = (hourOfDay * 60) + minutes;
        // Locale.US keeps the day name in English, for example "Monday", whatever the device
        // language is.
        String dayOfWeek = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.US);
        HashMap<String, Object> contextData = new HashMap<>();
        contextData.put("cbn.appName", getString(R.string.app_name) + " " + androidVersion);
        contextData.put("cbn.siteSections", siteSection);
        contextData.put("cbn.subsection", subsection1);
        contextData.put("cbn.subsection2", subsection2);
        contextData.put("cbn.subsection3", subsection3);
        contextData.put("cbn.hourOfDay", hourOfDay);
        contextData.put("cbn.dayOfWeek", dayOfWeek);
        // Saturday and Sunday are tagged Weekend, and the other five days are tagged Weekday.
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            contextData.put("cbn.weekend", "Weekend");
        } else {
            contextData.put("cbn.weekend", "Weekday");
        }
        contextData.put("cbn.pages", subsection3);
        // A stored login response marks the visitor as logged in and also supplies the contact id
        // below; with no stored response, the contact id key is left out of the map.
        if (PreferenceManager.getInstance(this).getLoggedInResponse() != null) {

            contextData.put("cbn.loggedInStatus", "logged_in");
        } else {
            contextData.put("cbn.loggedInStatus", "not_logged_in");
        }

        if (PreferenceManager.getInstance(this).getLoggedInResponse() != null) {

            contextData.put("cbn.visitorContactId", PreferenceManager.getInstance(this).getLoggedInResponse().getContactId());
        }
        contextData.put("cbn.minuteOfDay", minuteOfDay);
        contextData.put("cbn.screenTitle", subsection3);
        contextData.put("cbn.dayOfYear", dayOfYear);
        contextData.put("cbn.year", year);
        contextData.put("cbn.device", "App - Android - " + androidVersion);
        contextData.put("cbn.platform", "CBN Android");
        contextData.put("cbn.dayOfMonth", dayOfMonth);


        // USERTYPE is read from the ONETIMEUSER preferences; if it was never written, the visitor
        // type defaults to New.
        SharedPreferences userPref = getSharedPreferences("ONETIMEUSER", MODE_PRIVATE);
        String userText = userPref.getString("USERTYPE", "New");
        contextData.put("cbn.visitorType", userText);

        // The map is serialized with Gson and written to the info log under the Adobe_Analytics
        // tag.
        Log.i("Adobe_Analytics", "SomeText: " + new Gson().toJson(contextData));

    }
}
