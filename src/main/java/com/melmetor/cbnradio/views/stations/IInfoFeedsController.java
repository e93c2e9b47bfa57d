/*
 * Feed operations: fetching feeds with a loader flag, saving one feed, and fetching stored feeds.
 */
package com.melmetor.cbnradio.views.stations;

import com.melmetor.cbnradio.models.InfoFeedsResponse;

import java.util.List;

interface IInfoFeedsController {
    void fetchInfoFeeds(boolean isLoaderRefreshing);

    void saveFeed(InfoFeedsResponse.InfoFeed infoFeed);

    void fetchAllFeedFromDb(List<InfoFeedsResponse.InfoFeed> infoFeeds);
}
