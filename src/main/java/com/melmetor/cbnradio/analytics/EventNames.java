/*
 * Holds the analytics event names as string constants, so each name is spelled in one place. Only
 * the string values are sent. The Java identifiers, with their mixed casing, never leave the app.
 */
package com.melmetor.cbnradio.analytics;

/**
 * Names of the events sent to Firebase Analytics.
 */
public final class EventNames {
    public static final String LoadScreenEvent = "load_screen";
    public static final String Login = "login";
    public static final String Sign_up = "sign_up";
    public static final String Share = "share";
    public static final String NavigationClick = "navigation_click";
    public static final String NavigationMenuClick = "navigation_menu_click";
    public static final String Dynamic_link_app_open = "dynamic_link_app_open";
    public static final String Generic_itemEvent = "generic_item";
    public static final String SkipAheadRadioEvent = "skip_ahead_radio";
    public static final String StreamingRadioEvent = "streaming_radio";

    /**
     * Only static members are used, and the private constructor stops anyone from creating an
     * instance.
     */
    private EventNames() {
    }
}
