/*
 * Shows the recently played songs for one station, passed in through the fragment arguments, in a
 * pull-to-refresh list. For a logged-in user whose last selected station is not "news", the list
 * comes from the copy kept by PreferenceManager; otherwise RecentlyPlayedController fetches it and
 * calls back into songsFetched, songsFetchedNew or onError. Each success callback empties and
 * refills the one list shared with RecentAdapter, dropping ad-break and news-update entries, and
 * then redraws. Shares chosen in the adapter come back to onShareClick, which opens a share
 * chooser and logs an analytics event.
 */
package com.melmetor.cbnradio.views.more.recent;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.analytics.CBNFireBaseAnalytics;
import com.melmetor.cbnradio.analytics.EventNames;
import com.melmetor.cbnradio.helpers.CBNKeys;
import com.melmetor.cbnradio.helpers.PreferenceManager;
import com.melmetor.cbnradio.models.Song;
import com.melmetor.cbnradio.models.SongNew;
import com.melmetor.cbnradio.models.Station;
import com.melmetor.cbnradio.views.BaseFragment;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class RecentlyPlayedFragment extends BaseFragment implements IRecentlyPlayedFragment, View.OnClickListener,
        RecentAdapter.ItemListener, CBNKeys, SwipeRefreshLayout.OnRefreshListener {

    private RecentlyPlayedController recentlyPlayedController;
    /**
     * Created in onCreate and handed to the adapter; only its contents change and it is never
     * reassigned, so the adapter's reference stays valid.
     */
    private List<Song> songArrayList;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecentAdapter mRecentAdapter;
    private Station station;
    TextView errorText;

    /**
     * The station travels as a Parcelable under the "STATION" key, so it is restored with the
     * arguments when the fragment is recreated.
     */
    public static RecentlyPlayedFragment newInstance(Station station) {
        RecentlyPlayedFragment fragment = new RecentlyPlayedFragment();
        Bundle b = new Bundle();
        b.putParcelable("STATION", station);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        songArrayList = new ArrayList<>();
        // Without arguments, station stays null and is passed as is to the adapter and the
        // controller.
        if (getArguments() != null) {
            station = getArguments().getParcelable("STATION");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recently_played, container, false);
        // A new controller is made on each view creation, with this fragment as its view
        // interface.
        recentlyPlayedController = new RecentlyPlayedController(this, getActivity());

        ImageView ivBack = rootView.findViewById(R.id.iv_back);
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_container);

        errorText = rootView.findViewById(R.id.errorText);
        RecyclerView rvRecentPlayed = rootView.findViewById(R.id.rv_recent_songs);
        rvRecentPlayed.setLayoutManager(new LinearLayoutManager(getActivity()));

        ivBack.setOnClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);

        // The activity goes in as both the weakly held activity and the context.
        mRecentAdapter = new RecentAdapter(getActivity(), songArrayList, this, getActivity(), station);
        rvRecentPlayed.setAdapter(mRecentAdapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(rvRecentPlayed.getContext(),
                DividerItemDecoration.VERTICAL);
        rvRecentPlayed.addItemDecoration(dividerItemDecoration);

        // This is the same rule as onRefresh, except that the first load passes true to fetchSongs
        // and a refresh passes false. getLastSelectedStationId must not return null here.
        if (PreferenceManager.getInstance(getContext()).getLoggedInResponse() != null && !PreferenceManager.getInstance(getActivity()).getLastSelectedStationId().equalsIgnoreCase("news"))
            songsFetched(PreferenceManager.getInstance(getContext()).getRecentlyPlayed());
        else
            recentlyPlayedController.fetchSongs(station, true);

        //Event Analytic
        String mPlayer = getString(R.string.screen_Player);
        String mSubSection = getString(R.string.screen_sub_sec, getString(R.string.screen_Player), getString(R.string.screen_RecentlyPlayed));
        // The combined player and recently-played label fills the last three arguments.
        updateScreenNameToAnalytics(getString(R.string.screen_RecentlyPlayed), mPlayer, mSubSection, mSubSection, mSubSection);

        return rootView;
    }

    @Override
    public void onError(String error) {
        hideLoader();
        swipeRefreshLayout.setRefreshing(false);
        // The error text appears only when nothing is listed, so a failed refresh keeps the old
        // songs on screen.
        if (songArrayList.isEmpty())
            errorText.setVisibility(View.VISIBLE);
    }

    @Override
    public void songsFetched(ArrayList<Song> songs) {
        // A null list changes nothing on screen.
        if (songs != null) {
            swipeRefreshLayout.setRefreshing(false);
            errorText.setVisibility(View.GONE);
            songArrayList.clear();
            if (!songs.isEmpty()) {
                for (Song song:songs){
                    // The artist must not be null here: an entry whose artist equals the ad-break
                    // string, or contains the news-update string, is skipped and never reaches the
                    // adapter.
                    if(song.getArtist().equals(getString(R.string.artist_ad_break))||song.getArtist().contains(getString(R.string.artist_news_update))){
                        continue;
                    }
                    songArrayList.add(song);
                }
            }
            mRecentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void songsFetchedNew(ArrayList<SongNew> songs) {
        if (songs != null) {
            swipeRefreshLayout.setRefreshing(false);
            errorText.setVisibility(View.GONE);
            songArrayList.clear();
            if (!songs.isEmpty()) {
                for (SongNew song:songs){
                    // Each entry is converted to a Song that carries only title, artist and
                    // conductor; the album stays unset.
                    Song songOld=new Song();
                    songOld.setArtist(song.getArtist());
                    songOld.setTitle(song.getTitle());
                    songOld.setConductor(song.getConductor());
                    // A fixed non-null image is set because the adapter calls endsWith on the
                    // image.
                    songOld.setImage("nodata");
                    if(songOld.getArtist().equals(getString(R.string.artist_ad_break))||songOld.getArtist().contains(getString(R.string.artist_news_update))){
                        continue;
                    }
                    songArrayList.add(songOld);
                }
            }
            mRecentAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {

            // Back is handed to the activity's back handling; nothing happens if the fragment is
            // detached.
            if (getActivity() != null)
                getActivity().onBackPressed();
        }
    }

    @Override
    public void onRefresh() {

        // The same rule as the first load: only a logged-in user on a station other than "news"
        // gets the stored list.
        if (PreferenceManager.getInstance(getContext()).getLoggedInResponse()!=null && !PreferenceManager.getInstance(getActivity()).getLastSelectedStationId().equalsIgnoreCase("news"))
            songsFetched(PreferenceManager.getInstance(getContext()).getRecentlyPlayed());
        else
            recentlyPlayedController.fetchSongs(station, false);
    }

    @Override
    public void onShareClick(Song song) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Here\u2019s some Great Music for you");

        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "I’m listening to " + song.getTitle() + " by " + song.getArtist() + " on Superbook Radio! \n\nListen to more great Christian music on the Superbook Radio app:  \nhttps://www.kids-radio.example/free-kids-radio-app");
        // The chooser lets the user pick the target app; the subject is fixed, and the text varies
        // only by title and artist.
        startActivity(Intent.createChooser(shareIntent, "Share Song"));

        ArrayList<String> param = new ArrayList<>();
        // The share text is also sent as the single parameter of the Share analytics event.
        param.add("I’m listening to " + song.getTitle() + " by " + song.getArtist() + " on Superbook Radio! \n\nListen to more great Christian music on the Superbook Radio app:  \nhttps://www.kids-radio.example/free-kids-radio-app");
        //Event Analytic
        String mPlayer = getString(R.string.screen_Player);
        String mSubSection = getString(R.string.screen_sub_sec, getString(R.string.screen_Player), getString(R.string.screen_RecentlyPlayed));
        CBNFireBaseAnalytics.updateScreenNameToAnalyticsNew(getActivity(), getString(R.string.screen_RecentlyPlayed), mPlayer, mSubSection, mSubSection, mSubSection, "Title", EventNames.Share, param);

    }

    @Override
    public void onAlertDialogClickListener(boolean isTaskComplete) {

    }


}
