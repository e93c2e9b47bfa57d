/*
 * Gson model of a login reply, holding the user's profile, cookie details, contact and child
 * identifiers, and the request's name, return code and caller as delivered. It is Parcelable:
 * writeToParcel and the Parcel constructor move eleven values in one fixed order, ten strings plus
 * the nested Cookie, and CREATOR rebuilds the object from them. Getters return fields as Gson set
 * them, so any key absent from the JSON comes back null.
 */
package com.melmetor.cbnradio.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LoginResponseModel implements Parcelable {

    public static final Creator<LoginResponseModel> CREATOR = new Creator<LoginResponseModel>() {
        @Override
        public LoginResponseModel createFromParcel(Parcel in) {
            return new LoginResponseModel(in);
        }

        @Override
        public LoginResponseModel[] newArray(int size) {
            return new LoginResponseModel[size];
        }
    };

    @SerializedName("user_profile")
    @Expose
    private User_profile user_profile;

    @SerializedName("cookieId")
    @Expose
    private String cookieId;

    @SerializedName("cookieName")
    @Expose
    private String cookieName;

    /**
     * Nested Cookie object; when parcelled it is written with writeParcelable and read back
     * through Cookie.CREATOR, which is located via Cookie's class loader.
     */
    @SerializedName("cookies")
    @Expose
    private Cookie cookies;

    /**
     * Flags such as isChatUser and isChild stay strings exactly as the server sent them; this
     * class does no conversion to boolean.
     */
    @SerializedName("isChatUser")
    @Expose
    private String isChatUser;

    @SerializedName("isChild")
    @Expose
    private String isChild;

    @SerializedName("contactUserName")
    @Expose
    private String contactUserName;

    @SerializedName("childId")
    @Expose
    private String childId;

    @SerializedName("contactId")
    @Expose
    private String contactId;

    @SerializedName("requestName")
    @Expose
    private String requestName;

    /**
     * This is the top-level return code; User_profile carries its own returnCode from its own JSON
     * block.
     */
    @SerializedName("returnCode")
    @Expose
    private String returnCode;

    @SerializedName("caller")
    @Expose
    private String caller;

    /**
     * Reads in exactly the order writeToParcel writes; a mismatch would shift every later value
     * into the wrong field.
     */
    protected LoginResponseModel(Parcel in) {
        cookieId = in.readString();
        cookieName = in.readString();
        cookies = in.readParcelable(Cookie.class.getClassLoader());
        isChatUser = in.readString();
        isChild = in.readString();
        contactUserName = in.readString();
        childId = in.readString();
        contactId = in.readString();
        requestName = in.readString();
        returnCode = in.readString();
        caller = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cookieId);
        dest.writeString(cookieName);
        // flags are passed on so the nested Cookie writes itself with the same context as its
        // parent.
        dest.writeParcelable(cookies, flags);
        dest.writeString(isChatUser);
        dest.writeString(isChild);
        dest.writeString(contactUserName);
        dest.writeString(childId);
        dest.writeString(contactId);
        dest.writeString(requestName);
        dest.writeString(returnCode);
        dest.writeString(caller);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Profile block of the reply, filled by Gson through reflection; entitlements is a JSON array
     * of strings and every other field is kept as a string.
     */
    public static class User_profile {

        @SerializedName("gender")
        @Expose
        private String gender;

        @SerializedName("profile_url")
        @Expose
        private String profile_url;

        @SerializedName("name")
        @Expose
        private String name;

        @SerializedName("returnCode")
        @Expose
        private String returnCode;

        @SerializedName("image_50x70")
        @Expose
        private String image_50x70;

        @SerializedName("userImageToken")
        @Expose
        private String userImageToken;

        @SerializedName("total_superpoints")
        @Expose
        private String total_superpoints;

        @SerializedName("image_70x45")
        @Expose
        private String image_70x45;

        @SerializedName("subscribed")
        @Expose
        private String subscribed;

        @SerializedName("image_30x25")
        @Expose
        private String image_30x25;

        @SerializedName("image_45x40")
        @Expose
        private String image_45x40;

        @SerializedName("cbn_guid")
        @Expose
        private String cbn_guid;

        @SerializedName("super_points")
        @Expose
        private String super_points;

        @SerializedName("image_266x460")
        @Expose
        private String image_266x460;

        @SerializedName("image_70x70")
        @Expose
        private String image_70x70;

        @SerializedName("entitlements")
        @Expose
        private List<String> entitlements;
    }

    public static class ContactDisplayName {
    }

    /**
     * Returns the nested profile parsed from "user_profile", or null when the reply has no such
     * key.
     */
    public User_profile getUser_profile() {
        return user_profile;
    }

    public String getCookieId() {
        return cookieId;
    }

    public String getCookieName() {
        return cookieName;
    }

    public Cookie getCookies() {
        return cookies;
    }

    public String getIsChatUser() {
        return isChatUser;
    }

    public String getIsChild() {
        return isChild;
    }

    public String getContactUserName() {
        return contactUserName;
    }

    public String getChildId() {
        return childId;
    }

    public String getContactId() {
        return contactId;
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
