package com.melmetor.cbnradio.helpers;

import android.util.Patterns;

import com.melmetor.cbnradio.models.Alarm;
import com.melmetor.cbnradio.models.Station;
import com.melmetor.cbnradio.models.StationArray;
import com.melmetor.cbnradio.models.db.AlarmsDbItem;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers shared by the screens and controllers.
 */
public class Utilities {

    /**
     * The row that stores an alarm: its serial number as the key and the alarm as JSON.
     */
    public static AlarmsDbItem alarmToDb(Alarm alarm) {
        AlarmsDbItem alarmsDbItem = new AlarmsDbItem();
        alarmsDbItem.setSlNo(alarm.getSlNo());
        alarmsDbItem.setAlarm(new Gson().toJson(alarm));
        alarmsDbItem.setCreatedTime(System.currentTimeMillis());
        return alarmsDbItem;
    }

    /**
     * Upper-cases the first letter of each word: "ann lee" gives "Ann Lee".
     */
    public static String capitalizeWords(String text) {
        StringBuilder builder = new StringBuilder();
        for (String word : text.trim().split("\\s+")) {
            if (word.isEmpty()) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(word.substring(0, 1).toUpperCase(Locale.getDefault())).append(word.substring(1));
        }
        return builder.toString();
    }

    public static String getDate(long milliSeconds, String dateFormat) {
        return new SimpleDateFormat(dateFormat, Locale.getDefault()).format(new Date(milliSeconds));
    }

    /**
     * An email address, as the registration form asks for one.
     */
    public static boolean isEmailIdValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * An email address or a user name of at least 6 characters without spaces, as the login and
     * password reset forms accept either.
     */
    public static boolean isEmailValid(String emailOrUserName) {
        return isEmailIdValid(emailOrUserName) || emailOrUserName.matches("[^\\s@]{6,}");
    }

    /**
     * The station list carries no ids: a station's id is its name in lower case without spaces,
     * so "News" is "news". The id is the key of the Station table.
     */
    public static void setStationID(StationArray stationArray) {
        for (Station station : stationArray.getStations()) {
            if (station.getStationId() == null || station.getStationId().isEmpty()) {
                station.setStationId(station.getStationName().toLowerCase(Locale.US).replaceAll("\\s+", ""));
            }
        }
    }
}
