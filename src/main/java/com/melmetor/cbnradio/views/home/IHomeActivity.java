/*
 * Declares the navigation, share, app-store, upload and vibrate actions a home screen offers;
 * MoreFragment passes an anonymous implementation of it to ParentalGatewayHelper, with a body only
 * in showSongShare.
 */
package com.melmetor.cbnradio.views.home;

import com.melmetor.cbnradio.models.InfoFeedsResponse;
import com.melmetor.cbnradio.models.Song;

public interface IHomeActivity {
    void showSuggestSong();
    void showLogin();
    void showSignUp();
    void showForgotPassword();
    void showTerms();
    void showPrivacy();
    void showSbProject();
    void showPrayer();
    void showKnowLove();
    void showContact();
    void showHome();
    void showSongShare(Song song);
    void showFeedShare(InfoFeedsResponse.InfoFeed infoFeed);
    void showFeed(InfoFeedsResponse.InfoFeed infoFeed);
    void openAppStore();
    void showImageUpload();
    void vibrate();
}
