/*
 * Holds the app version check answer as four strings with getters only; updateNeeded is text
 * rather than a boolean, so callers compare its string value.
 */
package com.melmetor.cbnradio.models;

/**
 * Answer of the app version check.
 */
public class UpdateCheckResponse {
    private String updateNeeded;
    private String mesage;
    private String urlText;
    private String urlAndroid;

    public String getUpdateNeeded() {
        return updateNeeded;
    }

    public String getMesage() {
        return mesage;
    }

    public String getUrlText() {
        return urlText;
    }

    public String getUrlAndroid() {
        return urlAndroid;
    }
}
