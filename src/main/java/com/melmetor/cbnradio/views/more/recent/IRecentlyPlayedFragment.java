/*
 * Two list callbacks, one per song model.
 */
package com.melmetor.cbnradio.views.more.recent;

import com.melmetor.cbnradio.models.Song;
import com.melmetor.cbnradio.models.SongNew;

import java.util.ArrayList;

/**
 * Songs that RecentlyPlayedController delivers.
 */
interface IRecentlyPlayedFragment {
    /**
     * RecentlyPlayedController.onSuccess calls this with the parsed Song list.
     */
    void songsFetched(ArrayList<Song> songs);

    void songsFetchedNew(ArrayList<SongNew> songs);
}
