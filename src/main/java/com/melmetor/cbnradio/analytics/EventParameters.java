/*
 * Holds the parameter keys that go with the analytics events as string constants, so callers and
 * reports agree on one spelling per key. Only the string value reaches the analytics backend, so
 * renaming a Java constant changes nothing in the reports. Changing a value, though, starts a new
 * key and splits the data.
 */
package com.melmetor.cbnradio.analytics;

/**
 * Parameter keys of the events sent to Firebase Analytics.
 */
public final class EventParameters {
    /**
     * The three subsection keys share the pattern "subsection" plus a digit; a fourth level would
     * follow that spelling.
     */
    public static final String SiteSections = "site_sections";
    public static final String Subsection1 = "subsection1";
    public static final String Subsection2 = "subsection2";
    public static final String Subsection3 = "subsection3";
    /**
     * The keys from here down to current_time break one moment into separate parameters, so
     * reports can group by any one of them.
     */
    public static final String MinuteOfDay = "minute_of_day";
    public static final String HourOfDay = "hour_of_day";
    public static final String DayOfWeek = "day_of_week";
    public static final String DayOfMonth = "day_of_month";
    public static final String Weekend = "weekend";
    public static final String DayOfYear = "day_of_year";
    public static final String MonthOfYear = "month_of_year";
    public static final String Year = "year";
    public static final String Timezone = "timezone";
    public static final String CurrentTime = "current_time";
    public static final String Pages = "pages";
    public static final String Content_Type = "content_type";
    public static final String ScreenName = "screen_name";
    public static final String ItemName = "item_name";
    public static final String ShareUrl = "share_url";
    public static final String Item_Category = "item_category";
    public static final String Item_Type = "item_type";
    public static final String Song = "song";
    public static final String Artist = "artist";
    public static final String Album = "album";
    public static final String PlayTime = "play_time";
    public static final String MediaChannel = "media_channel";
    public static final String MediaType = "media_type";
    /**
     * The quartile key and its "_est" partner are separate keys, so they appear as two unrelated
     * parameters in reports.
     */
    public static final String Quartile = "quartile";
    public static final String QuartileEST = "quartile_est";
    public static final String UniquePlays = "unique_plays";
    public static final String InteractionType = "interaction_type";
    public static final String BrightCoveId = "brightcove_id";
    public static final String Composer = "composer";
    public static final String Label = "label";

    /**
     * Only static members are used, so the constructor is private and no instance can be made.
     */
    private EventParameters() {
    }
}
