/*
 * Wraps one private SharedPreferences file behind a lazily created singleton. Strings, booleans
 * and longs are stored directly. The login response, the last station and the recently played
 * songs go through Gson as JSON strings. Every write uses apply(), which updates the in-memory
 * values at once and writes to disk in the background. A read right after a write therefore
 * already sees the new value.
 */
package com.melmetor.cbnradio.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.melmetor.cbnradio.models.LoginResponseModel;
import com.melmetor.cbnradio.models.Song;
import com.melmetor.cbnradio.models.Station;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The app's stored settings: the login, the user, launch times, the onboarding choice, the last
 * selected station and the recently played songs of a logged-in user.
 */
public class PreferenceManager {
    private static final String PREFERENCES = "cbn_radio_preferences";
    private static final String USER_ID = "user_id";
    private static final String USER_NAME = "user_name";
    private static final String PROFILE_USER_NAME = "profile_user_name";
    private static final String LOGIN_RESPONSE = "login_response";
    private static final String FIRST_TIME_LAUNCH = "first_time_launch";
    private static final String SHOW_ME_AGAIN = "show_me_again";
    private static final String FIRST_USED_TIME = "first_used_time";
    private static final String LAST_USED_TIME = "last_used_time";
    private static final String LAST_USED_DIFFERENCE = "last_used_difference";
    private static final String IMAGE_PATH = "image_path";
    private static final String RECENTLY_PLAYED = "recently_played";
    private static final String LAST_SELECTED_STATION = "last_selected_station";
    private static final String LAST_SELECTED_STATION_ID = "last_selected_station_id";

    /**
     * Created by the first getInstance call and kept for the life of the process.
     */
    private static PreferenceManager instance;
    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    private PreferenceManager(Context context) {
        // Taking the application context means the singleton never holds on to the activity or
        // service that first asked for it.
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so two threads calling at once cannot build two instances; later calls ignore
     * the context they pass.
     */
    public static synchronized PreferenceManager getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceManager(context);
        }
        return instance;
    }

    public String getUserId() {
        // An empty string, not null, stands for "no user saved", and the other string getters
        // follow the same rule.
        return preferences.getString(USER_ID, "");
    }

    public void saveUserId(String userId) {
        preferences.edit().putString(USER_ID, userId).apply();
    }

    public String getUserName() {
        return preferences.getString(USER_NAME, "");
    }

    public void setUserName(String userName) {
        preferences.edit().putString(USER_NAME, userName).apply();
    }

    public String getProfileUserName() {
        return preferences.getString(PROFILE_USER_NAME, "");
    }

    public void setProfileUserName(String profileUserName) {
        preferences.edit().putString(PROFILE_USER_NAME, profileUserName).apply();
    }

    /**
     * The stored login response, or null when nobody is logged in.
     */
    public LoginResponseModel getLoggedInResponse() {
        // Gson returns null when given a null string, which is how a missing key turns into a null
        // model.
        return gson.fromJson(preferences.getString(LOGIN_RESPONSE, null), LoginResponseModel.class);
    }

    public void setAccessToken(LoginResponseModel loginResponseModel) {
        // Stores the whole login model as JSON, not just a token, so getCBNAuth can later dig the
        // cookie out of it.
        preferences.edit().putString(LOGIN_RESPONSE, gson.toJson(loginResponseModel)).apply();
    }

    /**
     * Forgets the login and the user it belonged to.
     */
    public void clearAccessToken() {
        // The four removals share one editor and one apply, so they land together. Launch times,
        // onboarding flags, the image path, recent songs and the station choice are kept.
        preferences.edit()
                .remove(LOGIN_RESPONSE)
                .remove(USER_ID)
                .remove(USER_NAME)
                .remove(PROFILE_USER_NAME)
                .apply();
    }

    /**
     * The auth cookie of the stored login, which the account server asks for.
     */
    public String getCBNAuth() {
        // Each level of the cookie chain is checked, so a partial or absent login yields "" rather
        // than an exception.
        LoginResponseModel loginResponseModel = getLoggedInResponse();
        if (loginResponseModel == null || loginResponseModel.getCookies() == null
                || loginResponseModel.getCookies().getCookie() == null) {
            return "";
        }
        return loginResponseModel.getCookies().getCookie().getValue();
    }

    public boolean isFirstTimeLaunch() {
        // Defaults to true, so a fresh install counts as a first launch until something stores
        // false.
        return preferences.getBoolean(FIRST_TIME_LAUNCH, true);
    }

    public void setFirstTimeLaunch(boolean firstTimeLaunch) {
        preferences.edit().putBoolean(FIRST_TIME_LAUNCH, firstTimeLaunch).apply();
    }

    public boolean isShowMeAgain() {
        return preferences.getBoolean(SHOW_ME_AGAIN, false);
    }

    public void setShowMeAgain(boolean showMeAgain) {
        preferences.edit().putBoolean(SHOW_ME_AGAIN, showMeAgain).apply();
    }

    public long getFirstUsedTime() {
        // Zero means no time has been stored yet.
        return preferences.getLong(FIRST_USED_TIME, 0L);
    }

    public void setFirstUsedTime(long time) {
        preferences.edit().putLong(FIRST_USED_TIME, time).apply();
    }

    public long getLastUsedTime() {
        return preferences.getLong(LAST_USED_TIME, 0L);
    }

    public void setLastUsedTime(long time) {
        preferences.edit().putLong(LAST_USED_TIME, time).apply();
    }

    public long getLastUsedDifference() {
        return preferences.getLong(LAST_USED_DIFFERENCE, 0L);
    }

    /**
     * The parameter is named days, but the value is stored and returned as given, with no unit
     * conversion here.
     */
    public void setLastUsedDifference(long days) {
        preferences.edit().putLong(LAST_USED_DIFFERENCE, days).apply();
    }

    public void setImagePath(String imagePath) {
        preferences.edit().putString(IMAGE_PATH, imagePath).apply();
    }

    /**
     * The songs as JSON; an empty string clears the list.
     */
    public void setRecentlyPlayed(String songsJson) {
        preferences.edit().putString(RECENTLY_PLAYED, songsJson).apply();
    }

    public ArrayList<Song> getRecentlyPlayed() {
        // The empty default makes both a cleared list and a never-written one return a new empty
        // list.
        String songsJson = preferences.getString(RECENTLY_PLAYED, "");
        if (songsJson.isEmpty()) {
            return new ArrayList<>();
        }
        // The anonymous TypeToken subclass keeps the element type Song at runtime; without it Gson
        // could not tell what the list holds.
        return gson.fromJson(songsJson, new TypeToken<ArrayList<Song>>() {
        }.getType());
    }

    public void setLastSelectedStation(Station station) {
        preferences.edit().putString(LAST_SELECTED_STATION, gson.toJson(station)).apply();
    }

    public String getLastSelectedStationId() {
        return preferences.getString(LAST_SELECTED_STATION_ID, "");
    }

    public void setLastSelectedStationId(String stationId) {
        preferences.edit().putString(LAST_SELECTED_STATION_ID, stationId).apply();
    }
}
