package com.melmetor.cbnradio.components;

/**
 * Time buckets of the player analytics.
 */
public class AdobeAnalytics {

    /**
     * The quarter hour that a minute falls in: 0 to 14 gives 0, 15 to 29 gives 15, and so on.
     */
    public static int minuteFinder(int minute) {
        return minute - minute % 15;
    }
}
