/*
 * Gives the app's fragments the same loader, error and screen-analytics behaviour as the activity
 * base, with guards for a fragment that may not be attached. onAttach stores the context and the
 * Firebase instance. The loader is shown through the child fragment manager, and only while a host
 * activity exists; hideLoader always drops the dialog reference, even when the fragment is
 * detached. updateScreenNameToAnalytics builds its context map only when there is a host activity,
 * and it reads the visitor type through the stored context, so onAttach must have run first.
 */
package com.melmetor.cbnradio.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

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

public abstract class BaseFragment extends Fragment implements IBaseView, IAlertDialog {
    private LoaderDialogFragment mLoaderDialogFragment;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Context captured in onAttach; it is null until the fragment first attaches, and it is read
     * for the visitor-type preference.
     */
    Context ctx;

    @Override
    public void onError(String exceptionTitle) {
        // The loader is closed first. The short toast needs a host activity, so a detached
        // fragment only closes the loader.
        hideLoader();
        if (getActivity() != null) {
            Toast.makeText(getActivity(), exceptionTitle, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onInvalidSession(String exceptionTitle) {

        // An invalid session only closes the loader; no message is shown.
        hideLoader();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Both fields are filled here because a fragment has a context only from attachment
        // onward.
        this.ctx = context;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    @Override
    public void showLoader() {
        // A loader that is still up is closed first, so only one is ever shown. Without a host
        // nothing is shown and no dialog reference is kept, so a later hideLoader has nothing to
        // dismiss.
        hideLoader();
        if (getActivity() != null) {
            mLoaderDialogFragment = new LoaderDialogFragment();
            // The child fragment manager ties the dialog to this fragment rather than to the host
            // activity.
            mLoaderDialogFragment.show(getChildFragmentManager(), "loading");
        }
    }

    @Override
    public void hideLoader() {
        // The dialog is dismissed only while a host exists, and dismissAllowingStateLoss still
        // works after state is saved. The reference is cleared in either case, so a loader still
        // open after detaching can no longer be reached from this fragment.
        if (getActivity() != null) {
            if (mLoaderDialogFragment != null && mLoaderDialogFragment.getFragmentManager() != null) {
                mLoaderDialogFragment.dismissAllowingStateLoss();
            }
        }
        mLoaderDialogFragment = null;
    }

    /**
     * Sends the same report as the activity version. The Firebase event goes out first. Then, only
     * while attached, the Appboy event named after screenName is logged, and the context map is
     * built and logged as JSON.
     */
    protected void updateScreenNameToAnalytics(String screenName, String siteSection, String subsection1, String subsection2, String subsection3) {

        CBNFireBaseAnalytics.updateScreenNameToAnalyticsNew(getActivity(),screenName, siteSection, subsection1, subsection2, subsection3, "Title", EventNames.LoadScreenEvent,new ArrayList<>());
        if (getActivity() != null) {
            Appboy.getInstance(getActivity()).logCustomEvent(screenName);
            String androidVersion = Build.VERSION.RELEASE;
            Calendar calendar = Calendar.getInstance();
            // At 09:05 local time hourOfDay is 9 and minuteOfDay becomes 9 * 60 + 5 = 545.
            int hourOfDay =calendar.get(Calendar.HOUR_OF_DAY);
            int minutes = calendar.get(Calendar.MINUTE);
            int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
            int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            int year = calendar.get(Calendar.YEAR);
            // minutes elapsed since midnight
            int minuteOfDay = (hourOfDay * 60) + minutes;
            // Locale.US keeps the day name in English, for example "Sunday", whatever the device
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
            // Saturday and Sunday are tagged Weekend, and every other day is tagged Weekday.
            if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                contextData.put("cbn.weekend", "Weekend");
            } else {
                contextData.put("cbn.weekend", "Weekday");
            }
            contextData.put("cbn.pages", subsection3);
            // A stored login response sets the logged-in status and also supplies the contact id
            // below; with no stored response, no contact id key is added.
            if (PreferenceManager.getInstance(getActivity()).getLoggedInResponse() != null) {

                contextData.put("cbn.loggedInStatus", "logged_in");
            } else {
                contextData.put("cbn.loggedInStatus", "not_logged_in");
            }

            if (PreferenceManager.getInstance(getActivity()).getLoggedInResponse() != null) {

                contextData.put("cbn.visitorContactId", PreferenceManager.getInstance(getActivity()).getLoggedInResponse().getContactId());
            }
            contextData.put("cbn.minuteOfDay", minuteOfDay);
            contextData.put("cbn.screenTitle", subsection3);
            contextData.put("cbn.dayOfYear", dayOfYear);
            contextData.put("cbn.year", year);
            contextData.put("cbn.device", "App - Android - " + androidVersion);
            contextData.put("cbn.platform", "CBN Android");
            contextData.put("cbn.dayOfMonth", dayOfMonth);

            // Uses the ctx stored by onAttach. The preference falls back to New when USERTYPE was
            // never written to ONETIMEUSER.
            SharedPreferences userPref = ctx.getSharedPreferences("ONETIMEUSER", Context.MODE_PRIVATE);
            String userText = userPref.getString("USERTYPE", "New");
            contextData.put("cbn.visitorType", userText);

            // The finished map is serialized with Gson and written to the info log under the
            // Adobe_Analytics tag.
            Log.i("Adobe_Analytics", "SomeText: " + new Gson().toJson(contextData));

        }
    }

}
