/*
 * Gson model of a cookie payload: the outer object wraps one CookieEntity under the "cookie" key,
 * and the entity carries value, domain and name strings read from JSON keys of the same names.
 * Both classes implement Parcelable with a CREATOR that rebuilds an instance from a Parcel, so
 * they can be passed in Android bundles and intents.
 */
package com.melmetor.cbnradio.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Cookie implements Parcelable {

    public static final Creator<Cookie> CREATOR = new Creator<Cookie>() {
        @Override
        public Cookie createFromParcel(Parcel in) {
            return new Cookie(in);
        }

        @Override
        public Cookie[] newArray(int size) {
            return new Cookie[size];
        }
    };

    @SerializedName("cookie")
    @Expose
    private CookieEntity cookie;

    public Cookie(Parcel in) {

    }

    /**
     * Fields are set by Gson through reflection from JSON, or by the Parcel constructor below.
     */
    public static class CookieEntity implements Parcelable {

        public static final Creator<CookieEntity> CREATOR = new Creator<CookieEntity>() {
            @Override
            public CookieEntity createFromParcel(Parcel in) {
                return new CookieEntity(in);
            }

            @Override
            public CookieEntity[] newArray(int size) {
                return new CookieEntity[size];
            }
        };

        @SerializedName("value")
        @Expose
        private String value;

        @SerializedName("domain")
        @Expose
        private String domain;

        @SerializedName("name")
        @Expose
        private String name;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * Writes value, domain and name in that order; the Parcel constructor reads them back in
         * the same order, so a new field must go at the same position in both.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(value);
            dest.writeString(domain);
            dest.writeString(name);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        CookieEntity(Parcel in) {
            value = in.readString();
            domain = in.readString();
            name = in.readString();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public CookieEntity getCookie() {
        return cookie;
    }
}
