package com.melmetor.cbnradio.view_model;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.melmetor.cbnradio.models.InfoFeedsResponse;
import com.melmetor.cbnradio.models.Station;
import com.melmetor.cbnradio.models.db.CBNDatabase;

import java.util.List;

/**
 * The stations and info feeds of the home screen, as the database caches them. The controllers
 * write the cache, and the lists change here when they do.
 */
public class StationViewModel extends AndroidViewModel {
    private final LiveData<List<InfoFeedsResponse.InfoFeed>> feedList;
    private final LiveData<List<Station>> stationList;

    public StationViewModel(@NonNull Application application) {
        super(application);
        CBNDatabase database = CBNDatabase.getDatabase(application);
        feedList = database.daoFeedAccess().fetchAllData();
        stationList = database.daoStationAccess().fetchAllData();
    }

    public LiveData<List<InfoFeedsResponse.InfoFeed>> getFeedList() {
        return feedList;
    }

    public LiveData<List<Station>> getStationList() {
        return stationList;
    }
}
