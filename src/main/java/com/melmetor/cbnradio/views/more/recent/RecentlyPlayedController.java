package com.melmetor.cbnradio.views.more.recent;

import android.content.Context;

import com.android.volley.Request;
import com.melmetor.cbnradio.interfaces.IBaseView;
import com.melmetor.cbnradio.models.Song;
import com.melmetor.cbnradio.models.Station;
import com.melmetor.cbnradio.services.Service;
import com.melmetor.cbnradio.views.BaseController;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Fetches a station's recently played songs, newest first, from its metadata link.
 */
public class RecentlyPlayedController extends BaseController {
    private final Context context;

    RecentlyPlayedController(IBaseView view, Context context) {
        super(view, context);
        this.context = context;
    }

    /**
     * The loader shows on the first load only; a pull to refresh has its own indicator.
     */
    void fetchSongs(Station station, boolean isLoader) {
        if (isLoader) {
            getView().showLoader();
        }
        try {
            new Service(context).executeArrayReq(Request.Method.GET, station.getStationMetadataUrl(), "{}", this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(String response) {
        ArrayList<Song> songs = new Gson().fromJson(response, new TypeToken<ArrayList<Song>>() {
        }.getType());
        getView().hideLoader();
        ((IRecentlyPlayedFragment) getView()).songsFetched(songs);
    }
}
