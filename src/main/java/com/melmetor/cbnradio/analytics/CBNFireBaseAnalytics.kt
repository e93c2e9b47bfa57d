/*
 * Builds Firebase Analytics events and user properties from screen, playback and usage data. Both
 * event methods read the clock in the device's default time zone and put the same date and time
 * fields into a Bundle, with the GMT offset from getCurrentTimezoneOffset. Each then adds its own
 * parameters and logs one event through FirebaseAnalytics.getInstance. The playback method also
 * replaces blank track metadata with "Unknown" and picks its event name by whether
 * PreferenceManager holds a login response. The user-property methods write profile values,
 * deriving daysSinceFirstUse from stored first and last use times.
 */
package com.melmetor.cbnradio.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.melmetor.cbnradio.components.AdobeAnalytics
import com.melmetor.cbnradio.helpers.PreferenceManager
import com.google.firebase.analytics.FirebaseAnalytics
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

object CBNFireBaseAnalytics {


    /**
     * this method is to update the analytics data to firebase
     * */
    @JvmStatic
    fun updateScreenNameToAnalyticsNew(context: Context?,
                                       pageName: String,
                                       siteSection: String,
                                       subsection1: String,
                                       subsection2: String,
                                       subsection3: String,
                                       contentType: String,
                                       eventName: String,
                                       listValue: ArrayList<String>) {

        // Hour label sent as HourOfDay; every branch below assigns it, so the empty start value is
        // never sent.
        var timeOfTheDay = ""
        val cal= Calendar.getInstance()
        val hour: Int = cal.get(Calendar.HOUR_OF_DAY)
        val minute: Int = cal.get(Calendar.MINUTE)


        // Seconds since the Unix epoch, sent as CurrentTime; integer division drops the
        // milliseconds.
        val unixTime = System.currentTimeMillis() / 1000L

        // Hour label on a 12-hour clock with minutes fixed at 00. For example, 0 gives "12:00AM",
        // 9 gives "9:00AM", 12 gives "12:00PM" and 15 gives "3:00PM".
        if (hour <= 11) {

            timeOfTheDay = (if (hour == 0) 12 else hour).toString() + ":00AM"

        } else if (hour == 12) {

            timeOfTheDay = hour.toString() + ":00PM"

        } else {

            timeOfTheDay = (hour - 12).toString() + ":00PM"

        }


        val dayOfYear: Int = cal.get(Calendar.DAY_OF_YEAR)
        val dayOfTheMonth: Int = cal.get(Calendar.DAY_OF_MONTH)
        // Weekday name in the device locale, so the same day arrives as different strings from
        // devices set to different languages.
        val dayOfTheWeek =
            cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault())
        // Calendar.MONTH is zero-based, with January as 0, which is why MonthOfYear is sent as
        // month + 1.
        val month: Int = cal.get(Calendar.MONTH)
        val year: Int = cal.get(Calendar.YEAR)

        // For example, 14:05 gives 14 * 60 + 5 = 845; values run from 0 to 1439.
        val minuteOfDay = hour * 60 + minute

        // Saturday and Sunday give "Weekend" and all other days give "Weekday", judged in the
        // calendar's default time zone.
        var weekenddata = ""
        if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {

            weekenddata = "Weekend"
        } else {

            weekenddata = "Weekday"
        }


        val gmtOffset = getCurrentTimezoneOffset()

        // Every value, numeric ones included, is put in as a string, so all parameters reach
        // Firebase as strings.
        val bundle = Bundle()
        bundle.putString(EventParameters.SiteSections, siteSection)
        bundle.putString(EventParameters.Subsection1, subsection1)
        bundle.putString(EventParameters.Subsection2, subsection2)
        bundle.putString(EventParameters.Subsection3, subsection3)
        bundle.putString(EventParameters.MinuteOfDay, minuteOfDay.toString())
        bundle.putString(EventParameters.HourOfDay, timeOfTheDay)
        bundle.putString(EventParameters.DayOfWeek, dayOfTheWeek.toString())
        bundle.putString(EventParameters.DayOfMonth, dayOfTheMonth.toString())
        bundle.putString(EventParameters.Weekend, weekenddata)
        bundle.putString(EventParameters.DayOfYear, dayOfYear.toString())
        bundle.putString(EventParameters.MonthOfYear, month.plus(1).toString())
        bundle.putString(EventParameters.Year, year.toString())
        bundle.putString(EventParameters.Timezone, gmtOffset)
        bundle.putString(EventParameters.CurrentTime, unixTime.toString())
        bundle.putString(EventParameters.Pages, pageName)
        bundle.putString(EventParameters.Content_Type, contentType)
        // pageName is sent twice, under Pages and ScreenName.
        bundle.putString(EventParameters.ScreenName, pageName)

        // eventName is compared ignoring case, and a name matching no branch is still logged with
        // only the common parameters. The branches read listValue by position. Sign-up, login,
        // share, dynamic-link and generic-item events need at least one element, and navigation
        // events need two. Otherwise get throws IndexOutOfBoundsException before anything is
        // logged.
        if (eventName.equals(EventNames.LoadScreenEvent, ignoreCase = true)) {
            // screen loads carry no extra item parameters
        } else if (eventName.equals(EventNames.Sign_up, ignoreCase = true) || eventName.equals(EventNames.Login, ignoreCase = true)) {
            bundle.putString(EventParameters.ItemName, listValue.get(0))

        } else if (eventName.equals(EventNames.Share, ignoreCase = true)) {
            bundle.putString(EventParameters.ShareUrl, listValue.get(0))

        } else if (eventName.equals(EventNames.NavigationMenuClick, ignoreCase = true)) {
            bundle.putString(EventParameters.ItemName, listValue.get(0))
            bundle.putString(EventParameters.Item_Category, listValue.get(1))

        } else if (eventName.equals(EventNames.NavigationClick, ignoreCase = true)) {
            bundle.putString(EventParameters.ItemName, listValue.get(0))
            bundle.putString(EventParameters.Item_Category, listValue.get(1))
        } else if (eventName.equals(EventNames.Dynamic_link_app_open, ignoreCase = true)) {
            bundle.putString(EventParameters.ItemName, listValue.get(0))
        } else if (eventName.equals(EventNames.Generic_itemEvent, ignoreCase = true)) {
            bundle.putString(EventParameters.Item_Type, listValue.get(0))
        }

        // context must be non-null here; a null context makes !! throw NullPointerException and no
        // event is logged.
        val mFirebaseAnalytics = FirebaseAnalytics.getInstance(context!!)
        mFirebaseAnalytics.logEvent(
            eventName,
            bundle
        )

    }


    /**
     * this method send the streaming radio  analytics data to firebase ===
     * */

    @JvmStatic
    fun radioPlayerTrackingAnalytics(
        context: Context?,
        song: String?,
        artist: String?,
        album: String?,
        playTime: Long?,
        channelId: String?,
        type: String?,
        uniquePlays: Int,
        interactionType: String?,
        brightCoveId: String?,
        composer: String?,
        label: String?
    ) {


        // Each metadata value that is null, empty or a single space becomes "Unknown". Other
        // strings, including two or more spaces, pass through unchanged. These vals shadow the
        // parameters, so the rest of the method sees only the normalised values.
        val brightCoveId = if(brightCoveId.isNullOrEmpty() || brightCoveId.equals("") || brightCoveId.equals(" ")){
            "Unknown"
        }else{
            brightCoveId
        }
        val composer = if(composer.isNullOrEmpty() || composer.equals("") || composer.equals(" ")){
            "Unknown"
        }else{
            composer
        }
        val label = if(label.isNullOrEmpty() || label.equals("") || label.equals(" ")){
            "Unknown"
        }else{
            label
        }
        val song = if(song.isNullOrEmpty() || song.equals("") || song.equals(" ")){
            "Unknown"
        }else{
            song
        }
        val artist = if(artist.isNullOrEmpty() || artist.equals("") || artist.equals(" ")){
            "Unknown"
        }else{
            artist
        }
        val album = if(album.isNullOrEmpty() || album.equals("") || album.equals(" ")){
            "Unknown"
        }else{
            album
        }


        // Debug logging only; it does not change the bundle.
        Log.d("checking", "checking-" + label + "--" + album)
        Log.d("checking", "checking- label-/-" + label + " - ")
        Log.d("checking", "checking- composer-/-" + composer + " - ")

        var quartileFinder = ""
        var quartileFinderEST = ""
        val calendar = Calendar.getInstance()
        // Quartile is the local hour and the result of AdobeAnalytics.minuteFinder on the minute,
        // each zero-padded, with seconds fixed at 00. For example, hour 9 and a result of 15 give
        // "09:15:00".
        val hour = String.format("%02d", calendar.get(Calendar.HOUR_OF_DAY))
        val minute = String.format("%02d", AdobeAnalytics.minuteFinder(calendar.get(Calendar.MINUTE)))
        val second = "00"
        quartileFinder = "$hour:$minute:$second"

        // same quartile in New York time

        val calendarEST = Calendar.getInstance(TimeZone.getTimeZone("America/New_York"))

        // Same format as quartileFinder but read from a calendar in the America/New_York zone, so
        // it follows that zone's daylight saving regardless of the device zone.
        val hourEST = String.format("%02d", calendarEST.get(Calendar.HOUR_OF_DAY))
        val minuteEST = String.format("%02d", AdobeAnalytics.minuteFinder(calendarEST.get(Calendar.MINUTE)))
        val secondEST = "00"
        quartileFinderEST = "$hourEST:$minuteEST:$secondEST"


        // A further calendar read whose fields feed the remaining date parameters, while strDate
        // is formatted from a separate Date().
        val now = Calendar.getInstance()
        val hr = now.get(Calendar.HOUR_OF_DAY)
        val min = now.get(Calendar.MINUTE)
        // "h:mm a" gives a 12-hour clock without a leading zero and an AM/PM marker in the device
        // locale.
        val sdf = SimpleDateFormat("h:mm a", Locale.getDefault())
        var strDate = sdf.format(Date())

        // parts[0] is the hour text before the first colon, for example "3" from "3:45 PM".
        val parts = strDate.split(":")
        val amPmFix = strDate.split(" ", "\u202F")
        try {
            // This turns "h:mm a" output into an hour label. For example, "3:45 PM" becomes "3:00
            // PM". The marker may follow a space or a narrow no-break space. If the formatted time
            // has neither, amPmFix has one element and indexing it throws. The catch then leaves
            // strDate as the full formatted time.
            strDate = parts[0] + ":00 " + amPmFix[1]
        } catch (e: Exception) {
            Log.d("Ecpection", "ec")
        }
        val dayOfYear = now.get(Calendar.DAY_OF_YEAR)
        val dayOfTheMonth = now.get(Calendar.DAY_OF_MONTH)
        val dayOfTheWeek =
            now.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault())
        // MONTH is zero-based, hence month + 1 when it is put in the bundle.
        var month = now.get(Calendar.MONTH)
        var year = now.get(Calendar.YEAR)

        val minuteOfDay = hr * 60 + min

        var weekenddata = ""
        if (now.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || now.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {

            weekenddata = "Weekend"
        } else {

            weekenddata = "Weekday"
        }

        val gmtOffset = getCurrentTimezoneOffset()

        val unixTime = System.currentTimeMillis() / 1000L

        val bundle = Bundle()
        bundle.putString(EventParameters.Song, song)
        bundle.putString(EventParameters.Artist, artist)
        bundle.putString(EventParameters.Album, album)
        bundle.putString(EventParameters.CurrentTime, unixTime.toString())
        // playTime is nullable, and a null value is sent as the string "null".
        bundle.putString(EventParameters.PlayTime, playTime.toString())
        // channelId gets a "RADIO - " prefix, so "7" is sent as "RADIO - 7" and null as "RADIO -
        // null".
        bundle.putString(EventParameters.MediaChannel, "RADIO - $channelId")
        bundle.putString(EventParameters.MediaType, type)
        bundle.putString(EventParameters.Quartile, quartileFinder)
        bundle.putString(EventParameters.QuartileEST, quartileFinderEST)
        bundle.putString(EventParameters.Timezone, gmtOffset)
        bundle.putString(EventParameters.MinuteOfDay, minuteOfDay.toString())
        bundle.putString(EventParameters.HourOfDay, strDate)
        bundle.putString(EventParameters.DayOfWeek, dayOfTheWeek.toString())
        bundle.putString(EventParameters.DayOfMonth, dayOfTheMonth.toString())
        bundle.putString(EventParameters.MonthOfYear, month.plus(1).toString())
        bundle.putString(EventParameters.DayOfYear, dayOfYear.toString())
        bundle.putString(EventParameters.Year, year.toString())
        bundle.putString(EventParameters.Weekend, weekenddata)
        bundle.putString(EventParameters.UniquePlays, uniquePlays.toString())
        bundle.putString(EventParameters.InteractionType, interactionType)
        bundle.putString(EventParameters.BrightCoveId, brightCoveId)
        bundle.putString(EventParameters.Composer, composer)
        bundle.putString(EventParameters.Label, label)


        // Same non-null requirement on context as in updateScreenNameToAnalyticsNew.
        val mFirebaseAnalytics = FirebaseAnalytics.getInstance(context!!)

        // A stored login response selects SkipAheadRadioEvent, otherwise the same bundle goes out
        // as StreamingRadioEvent; each call logs exactly one event.
        if (PreferenceManager.getInstance(context).getLoggedInResponse() != null) {

            mFirebaseAnalytics.logEvent(
                EventNames.SkipAheadRadioEvent,
                bundle
            )

        } else {

            mFirebaseAnalytics.logEvent(
                EventNames.StreamingRadioEvent,
                bundle
            )

        }



    }

    /**
     * this will update the user properties in firebase analytics ==
     * */
    @JvmStatic
    fun setUserPropertyAnalytics(context: Context, visitorType: String, contact: String) {

        // Firebase keeps user properties and attaches them to events logged after they are set, so
        // calling this before those events makes the values appear on them.
        val mFirebaseAnalytics = FirebaseAnalytics.getInstance(context)
        mFirebaseAnalytics.setUserProperty("appType", "Apps")
        mFirebaseAnalytics.setUserProperty("cbnPlatform", "Android")
        mFirebaseAnalytics.setUserProperty("buildVersion", "2.19")
        mFirebaseAnalytics.setUserProperty("cbnAppName", "SuperBook Radio App - Android")
        mFirebaseAnalytics.setUserProperty("visitorType", visitorType)


        // pseudonymous Firebase app instance identifier
        mFirebaseAnalytics.setUserProperty("appInstanceId", mFirebaseAnalytics.firebaseInstanceId)
        val lastUsedTime = PreferenceManager.getInstance(context).getLastUsedTime()
        val firstUsedTime = PreferenceManager.getInstance(context).getFirstUsedTime()
        // Elapsed milliseconds between the stored first and last use times.
        val millisSinceFirstUse = lastUsedTime - firstUsedTime
        // toDays truncates, so 36 hours (129600000 ms) gives 1 day.
        val daysSinceFirstUse = TimeUnit.MILLISECONDS.toDays(millisSinceFirstUse)
        val lastUsedDifference =
            PreferenceManager.getInstance(context).getLastUsedDifference()

        mFirebaseAnalytics.setUserProperty("appGroupName", "App - SuperBook Radio")
        mFirebaseAnalytics.setUserProperty("appSubGroupName", "App - SuperBook Radio")
        // The stored difference is turned into a string by concatenation with the empty literal
        // before being set.
        mFirebaseAnalytics.setUserProperty("daysSinceLastUse", "" + lastUsedDifference)
        mFirebaseAnalytics.setUserProperty("daysSinceFirstUse", "" + daysSinceFirstUse)
        mFirebaseAnalytics.setUserProperty("contactSource", "radio")
        mFirebaseAnalytics.setUserProperty("cbnContact", contact)


    }


    /**
     * Sets loginStatus and the Firebase user ID together, passing value and userId unchanged.
     */
    @JvmStatic
    fun setUserPropertyLoginStatusAnalytics(context: Context, value: String,userId:String) {
        val mFirebaseAnalytics = FirebaseAnalytics.getInstance(context)
        mFirebaseAnalytics.setUserProperty("loginStatus", value)
        mFirebaseAnalytics.setUserId(userId)

    }

    /**
     * Formats the device's current offset from GMT as a sign followed by HH:mm, used for the
     * Timezone parameter of both events.
     */
    @JvmStatic
    fun getCurrentTimezoneOffset(): String {

        val tz = TimeZone.getDefault()
        val cal: Calendar = GregorianCalendar.getInstance(tz)
        // Offset at the current instant, so any daylight saving now in effect is included.
        val offsetInMillis: Int = tz.getOffset(cal.getTimeInMillis())

        // Hours and minutes come from the signed milliseconds and are made positive with abs, the
        // sign being added next. For example, 19800000 ms gives 5 and 330 % 60 = 30, so "05:30".
        // Likewise -12600000 ms gives -3 and -210 % 60 = -30, so "03:30".
        var offset =
            String.format("%02d:%02d", Math.abs(offsetInMillis / 3600000), Math.abs(offsetInMillis / 60000 % 60))
        // A zero offset counts as non-negative and gives "+00:00".
        offset = (if (offsetInMillis >= 0) "+" else "-") + offset

        return offset

    }



}
