/*
 * Stand-in for the Braze (Appboy) SDK, which no registry serves. It keeps the user and writes each
 * call to the log under the tag "Appboy"; nothing is sent anywhere.
 */
package com.appboy;

import android.content.Context;
import android.util.Log;

public class Appboy {
    private static final String TAG = "Appboy";
    private static Appboy instance;
    private String userId;

    public static synchronized Appboy getInstance(Context context) {
        if (instance == null) {
            instance = new Appboy();
        }
        return instance;
    }

    public void logCustomEvent(String eventName) {
        Log.i(TAG, "custom event " + eventName + (userId == null ? "" : " of user " + userId));
    }

    public void changeUser(String userId) {
        this.userId = userId;
        Log.i(TAG, "user " + userId);
    }
}
