/*
 * Serves as the process-wide application object. Screens reach it through the static
 * getInstance(), set in onCreate, to queue Volley requests and to read or write the navigation
 * flags that the parental gateway uses. The shared Volley queue is built lazily and sends every
 * URL through rewriteUrl. That lets one system property point all traffic at another server. Some
 * flags are static fields with static setters but instance getters, so any instance call and any
 * static call see the same value.
 */
package com.melmetor.cbnradio.helpers;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.google.firebase.FirebaseApp;
import com.melmetor.cbnradio.models.InfoFeedsResponse;
import com.melmetor.cbnradio.models.Song;
import com.melmetor.cbnradio.models.Station;

/**
 * The application: it owns the Volley queue and keeps the parental gateway's state. blocked starts
 * true, so the gateway guards outside links and account screens until a parent switches it off.
 * The is...Fragment and from... flags name the destination that waits behind the gateway.
 */
public class AppController extends Application {
    /**
     * Java system property that points every request at another server, such as
     * http://127.0.0.1:8089. Scheme and host of each URL are replaced by it.
     */
    public static final String SERVER_PROPERTY = "cbn.server";

    /**
     * Assigned in onCreate; getInstance returns null until the framework has created the
     * application.
     */
    private static AppController mInstance;
    private RequestQueue mRequestQueue;

    /**
     * Static and public, so any class can read or change it directly as well as through isBlocked
     * and setBlocked.
     */
    public static boolean blocked = true;
    public static boolean isPassedFromGateway;
    private static boolean fromFeed;
    private static boolean fromFeedShare;
    private static boolean fromRecentSongShare;
    private static boolean fromSongShare;

    public boolean audioServiceRunning;
    int gatewayDialogCount;
    boolean isContactFragment;
    boolean isPrayerFragment;
    boolean isKnowLoveFragment;
    boolean isLoginFragment;
    boolean isRegisterFragment;
    boolean isForgotPasswordFragment;
    boolean isGetAppFragment;
    private boolean sbProjectFragment;
    private boolean privacyFragment;
    private boolean termsFragment;
    private boolean fromSuggestSong;
    private boolean fromImageUpload;

    private InfoFeedsResponse.InfoFeed feedShare;
    private InfoFeedsResponse.InfoFeed feedRead;
    private Song songShare;
    private int appPosition;
    private Station superbookStation;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        FirebaseApp.initializeApp(this);
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    /**
     * Creating the queue on first use means nothing network-related is built until a request is
     * actually added.
     */
    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // HurlStack's URL rewriter hook runs rewriteUrl on every request just before it is
            // opened.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(AppController::rewriteUrl));
        }
        return mRequestQueue;
    }

    static String rewriteUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        int hostStart = url.indexOf("://");
        // An unset or empty property, or a URL without "://", leaves the URL untouched, so normal
        // builds hit the real hosts.
        if (TextUtils.isEmpty(server) || hostStart < 0) {
            return url;
        }
        int pathStart = url.indexOf('/', hostStart + 3);
        return server + (pathStart < 0 ? "" : url.substring(pathStart));
    }

    /**
     * The tag is what cancelPendingRequests later matches on, so callers that want to cancel must
     * pass the same tag object.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(tag);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        // If the queue was never created, nothing can be pending, and this check avoids building
        // one just to cancel.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    public static boolean isBlocked() {
        return blocked;
    }

    /**
     * Although it is an instance method, it writes the static field, so the change is seen
     * app-wide.
     */
    public void setBlocked(boolean blocked) {
        AppController.blocked = blocked;
    }

    public void setGatewayDialogCount(int count) {
        gatewayDialogCount = count;
    }

    /**
     * Each from... flag is kept in a static field, set through a static method and read through an
     * instance method; both reach the same value.
     */
    public static void setFromFeed(boolean fromFeed) {
        AppController.fromFeed = fromFeed;
    }

    public boolean isFromFeed() {
        return fromFeed;
    }

    public static void setFromFeedShare(boolean fromFeedShare) {
        AppController.fromFeedShare = fromFeedShare;
    }

    public boolean isFromFeedShare() {
        return fromFeedShare;
    }

    public static void setFromRecentSongShare(boolean fromRecentSongShare) {
        AppController.fromRecentSongShare = fromRecentSongShare;
    }

    public boolean isFromRecentSongShare() {
        return fromRecentSongShare;
    }

    public static void setFromSongShare(boolean fromSongShare) {
        AppController.fromSongShare = fromSongShare;
    }

    public boolean isFromSongShare() {
        return fromSongShare;
    }

    public void setIsContactFragment(boolean isContactFragment) {
        this.isContactFragment = isContactFragment;
    }

    public void setIsPrayerFragment(boolean isPrayerFragment) {
        this.isPrayerFragment = isPrayerFragment;
    }

    public void setIsKnowLoveFragment(boolean isKnowLoveFragment) {
        this.isKnowLoveFragment = isKnowLoveFragment;
    }

    public void setIsLoginFragment(boolean isLoginFragment) {
        this.isLoginFragment = isLoginFragment;
    }

    public void setIsRegisterFragment(boolean isRegisterFragment) {
        this.isRegisterFragment = isRegisterFragment;
    }

    public void setIsForgotPasswordFragment(boolean isForgotPasswordFragment) {
        this.isForgotPasswordFragment = isForgotPasswordFragment;
    }

    public void setIsGetAppFragment(boolean isGetAppFragment) {
        this.isGetAppFragment = isGetAppFragment;
    }

    public boolean isSbProjectFragment() {
        return sbProjectFragment;
    }

    public void setSbProjectFragment(boolean sbProjectFragment) {
        this.sbProjectFragment = sbProjectFragment;
    }

    public boolean isPrivacyFragment() {
        return privacyFragment;
    }

    public void setIsPrivacyFragment(boolean privacyFragment) {
        this.privacyFragment = privacyFragment;
    }

    public boolean isTermsFragment() {
        return termsFragment;
    }

    public void setIsTermsFragment(boolean termsFragment) {
        this.termsFragment = termsFragment;
    }

    public boolean isFromSuggestSong() {
        return fromSuggestSong;
    }

    public void setFromSuggestSong(boolean fromSuggestSong) {
        this.fromSuggestSong = fromSuggestSong;
    }

    public boolean isFromImageUpload() {
        return fromImageUpload;
    }

    public void setFromImageUpload(boolean fromImageUpload) {
        this.fromImageUpload = fromImageUpload;
    }

    public InfoFeedsResponse.InfoFeed getFeedShare() {
        return feedShare;
    }

    public void setFeedShare(InfoFeedsResponse.InfoFeed feedShare) {
        this.feedShare = feedShare;
    }

    public InfoFeedsResponse.InfoFeed getFeedRead() {
        return feedRead;
    }

    public void setFeedRead(InfoFeedsResponse.InfoFeed feedRead) {
        this.feedRead = feedRead;
    }

    public Song getSongShare() {
        return songShare;
    }

    public void setSongShare(Song songShare) {
        this.songShare = songShare;
    }

    public int getAppPosition() {
        return appPosition;
    }

    public void setAppPosition(int appPosition) {
        this.appPosition = appPosition;
    }

    public void setSuperbookStation(Station superbookStation) {
        this.superbookStation = superbookStation;
    }
}
