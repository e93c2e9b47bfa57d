/*
 * Carries one country name between fragments as a Parcelable, and writes and reads the name as a
 * single string.
 */
package com.melmetor.cbnradio.views.profile.create;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A country of the account server's country list.
 */
public class ProfileCountry implements Parcelable {

    public static final Creator<ProfileCountry> CREATOR = new Creator<ProfileCountry>() {
        @Override
        public ProfileCountry createFromParcel(Parcel in) {
            return new ProfileCountry(in);
        }

        @Override
        public ProfileCountry[] newArray(int size) {
            return new ProfileCountry[size];
        }
    };

    private String countryname;

    /**
     * Reads the fields in the order writeToParcel writes them, which with one field is just the
     * name.
     */
    protected ProfileCountry(Parcel in) {
        countryname = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(countryname);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents are flagged.
        return 0;
    }

    public String getCountryname() {
        return countryname;
    }
}
