/*
 * Holds the item values that screens report, as readable strings with spaces and capitals. Login
 * and registration each have three of them: start, failed and success.
 */
package com.melmetor.cbnradio.analytics;

/**
 * Values that the screens report as event items.
 */
public final class EventValues {
    public static final String Title = "Title";
    public static final String Stations = "Stations";
    public static final String MyCBN_Login_Start = "MyCBN Login Start";
    public static final String MyCBN_Login_Failed = "MyCBN Login Failed";
    public static final String MyCBN_Login_Success = "MyCBN Login Success";
    public static final String MyCBN_Registration_Start = "MyCBN Registration Start";
    public static final String MyCBN_Registration_Failed = "MyCBN Registration Failed";
    public static final String MyCBN_Registration_Success = "MyCBN Registration Success";

    private EventValues() {
    }
}
