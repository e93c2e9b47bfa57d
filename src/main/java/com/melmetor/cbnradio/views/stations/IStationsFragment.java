/*
 * Each of the three methods carries one result back: the stations, the feeds, or whether a feed
 * was saved.
 */
package com.melmetor.cbnradio.views.stations;

import com.melmetor.cbnradio.models.InfoFeedsResponse;
import com.melmetor.cbnradio.models.Station;

import java.util.ArrayList;
import java.util.List;

/**
 * Results that the home screen's controllers deliver.
 */
interface IStationsFragment {
    void stationsFetched(ArrayList<Station> stations);

    void feedsFetched(List<InfoFeedsResponse.InfoFeed> infoFeeds);

    void feedSaved(boolean isSaved);
}
