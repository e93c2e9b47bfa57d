/*
 * Gson model of a profile reply: a Contact with last, first and display names, a ChildLogin with a
 * first name, and the request's name, return code and caller. Its Parcelable form carries the
 * three top-level strings requestName, returnCode and caller, in that order, and CREATOR rebuilds
 * the object from them.
 */
package com.melmetor.cbnradio.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProfileModel implements Parcelable {

    public static final Creator<ProfileModel> CREATOR = new Creator<ProfileModel>() {
        @Override
        public ProfileModel createFromParcel(Parcel in) {
            return new ProfileModel(in);
        }

        @Override
        public ProfileModel[] newArray(int size) {
            return new ProfileModel[size];
        }
    };

    @SerializedName("contact")
    @Expose
    private Contact contact;

    @SerializedName("childLogin")
    @Expose
    private ChildLogin childLogin;

    @SerializedName("requestName")
    @Expose
    private String requestName;

    @SerializedName("returnCode")
    @Expose
    private String returnCode;

    @SerializedName("caller")
    @Expose
    private String caller;

    /**
     * Reads requestName, returnCode and caller in the same order writeToParcel writes them;
     * changing one side without the other swaps values between fields.
     */
    protected ProfileModel(Parcel in) {
        requestName = in.readString();
        returnCode = in.readString();
        caller = in.readString();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(requestName);
        dest.writeString(returnCode);
        dest.writeString(caller);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Contact getContact() {
        return contact;
    }

    /**
     * Mapped from the "contact" JSON object; fields stay null for any key the reply omits.
     */
    public static class Contact {

        @SerializedName("lastName")
        @Expose
        private String lastName;

        @SerializedName("firstName")
        @Expose
        private String firstName;

        @SerializedName("displayName")
        @Expose
        private String displayName;

        public String getLastName() {
            return lastName;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getDisplayName() {
            return displayName;
        }

    }

    /**
     * Mapped from the "childLogin" JSON object, holding only a first name.
     */
    public static class ChildLogin {

        @SerializedName("firstName")
        @Expose
        private String firstName;

        public String getFirstName() {
            return firstName;
        }

    }

    /**
     * Returns null when the reply has no childLogin object.
     */
    public ChildLogin getChildLogin() {
        return childLogin;
    }

    public String getRequestName() {
        return requestName;
    }

    public String getReturnCode() {
        return returnCode;
    }

    public String getCaller() {
        return caller;
    }
}
