/*
 * Declares the callbacks a player screen provides: playback controls (play, skip, pause),
 * navigation to home, drawer and profile, entry points for login, registration, password reset and
 * song suggestions, and hooks that receive fetched stations, login and logout results, and view
 * state changes.
 */
package com.melmetor.cbnradio.interfaces;

import android.graphics.Bitmap;

import com.melmetor.cbnradio.models.LoginResponseModel;
import com.melmetor.cbnradio.models.Station;

import java.util.ArrayList;

public interface IPlayerView {

    void openDrawer();

    void play();

    void skip();

    void pause();

    void showHome();

    void openProfile();

    boolean canLoadMore();

    void loginGateway();

    void suggestSong();

    void registerGateway();

    void hideKeyBoard();

    void resetPasswordGateway();

    Bitmap getCurrentSongImage();

    String getPreviousStationSong();

    void suggestGateway();

    void stationsFetched(ArrayList<Station> stations);

    void showRecentlyPlayed(Station station);

    void setPlayerViewState(int viewState);

    void loggedIn(boolean rememberLogin, LoginResponseModel response);

    void loggedOut();

    void playStation(Station rStation, boolean bNeedToPlay, boolean isPodcast, boolean isFromRecentlyPlayed);
}
