/*
 * Home screen fragment that shows the Superbook station and the info feeds in one vertical
 * RecyclerView and routes user actions to the host activity. onCreate builds the two controllers
 * and subscribes to the activity-scoped StationViewModel. onCreateView builds VerticalAdapter over
 * the fragment's own stations and infoFeeds lists and starts both network fetches. Observers
 * refill those lists in place and notify the adapter, while controller callbacks end the refresh
 * spinner, forward stations to the host and report feed saves. Playback, drawer, profile and login
 * go through the host as IPlayerView, which is set in onAttach and cleared in onDetach.
 */
package com.melmetor.cbnradio.views.stations;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.appboy.Appboy;
import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.analytics.CBNFireBaseAnalytics;
import com.melmetor.cbnradio.analytics.EventNames;
import com.melmetor.cbnradio.analytics.EventValues;
import com.melmetor.cbnradio.components.CbnWebView;
import com.melmetor.cbnradio.helpers.AppController;
import com.melmetor.cbnradio.helpers.CBNKeys;
import com.melmetor.cbnradio.helpers.PreferenceManager;
import com.melmetor.cbnradio.interfaces.IPlayerView;
import com.melmetor.cbnradio.models.InfoFeedsResponse;
import com.melmetor.cbnradio.models.Station;
import com.melmetor.cbnradio.view_model.StationViewModel;
import com.melmetor.cbnradio.views.BaseFragment;
import com.melmetor.cbnradio.views.home.HomeActivity;
import com.melmetor.cbnradio.views.profile.ProfileFragment;
import com.melmetor.cbnradio.views.profile.login.LoginFragment;

import java.util.ArrayList;
import java.util.List;

public class StationsFragment extends BaseFragment implements IStationsFragment, VerticalAdapter.VerticalItemListener, CBNKeys, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * The adapter keeps references to this list and to infoFeeds, so after onCreate they are only
     * cleared and refilled, never reassigned.
     */
    private ArrayList<Station> stations;
    private StationsController stationsController;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private VerticalAdapter verticalAdapter;
    private IPlayerView mCallback;
    private InfoFeedsController feedsController;
    private List<InfoFeedsResponse.InfoFeed> infoFeeds;
    private StationViewModel stationViewModel;
    private InfoFeedsResponse.InfoFeed infoFeed;

    public static StationsFragment newInstance() {

        Bundle args = new Bundle();

        StationsFragment fragment = new StationsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stations = new ArrayList<>();
        infoFeeds = new ArrayList<>();
        feedsController = new InfoFeedsController(this, getActivity());
        stationsController = new StationsController(this, getActivity());
        // Scoped to the activity, so other fragments of the same activity get this same view model
        // instance.
        stationViewModel = ViewModelProviders.of(getActivity()).get(StationViewModel.class);
        observeViewmodel(stationViewModel);
    }

    private void observeViewmodel(StationViewModel stationViewModel) {
        // Observers are bound to this fragment's lifecycle. They are delivered only while it is at
        // least started, which is after onCreateView has built verticalAdapter.
        stationViewModel.getFeedList().observe(this, new Observer<List<InfoFeedsResponse.InfoFeed>>() {
            @Override
            public void onChanged(List<InfoFeedsResponse.InfoFeed> infoFeeds) {
                // Copies into the existing list instead of keeping the emitted one, because the
                // adapter reads this list object.
                StationsFragment.this.infoFeeds.clear();
                StationsFragment.this.infoFeeds.addAll(infoFeeds);
                verticalAdapter.notifyDataSetChanged();
            }
        });
        stationViewModel.getStationList().observe(this, new Observer<List<Station>>() {
            @Override
            public void onChanged(List<Station> stations) {
                // Only the Superbook station is shown on this screen
                for (int i = 0; i < stations.size(); i++) {
                    if (stations.get(i).getStationName().toLowerCase().contains("superbook")) {
                        StationsFragment.this.stations.clear();
                        StationsFragment.this.stations.add(stations.get(i));
                        verticalAdapter.notifyDataSetChanged();
                        AppController.getInstance().setSuperbookStation(stations.get(i));
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        ((HomeActivity) getActivity()).connectService();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A retained instance keeps its fields across configuration changes. onCreate does not run
        // again, so the lists and controllers survive while this view is rebuilt.
        setRetainInstance(true);
        View view = inflater.inflate(R.layout.fragment_stations, container, false);
        ImageView ivMenu = view.findViewById(R.id.iv_menu);
        ImageView ivProfile = view.findViewById(R.id.iv_profile);
        swipeRefreshLayout = view.findViewById(R.id.swipe_container);
        recyclerView = view.findViewById(R.id.recycler_view);


        // The adapter gets the same list objects that the observers fill.
        verticalAdapter = new VerticalAdapter(stations, infoFeeds, this, getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(verticalAdapter);

        ivMenu.setOnClickListener(this);
        ivProfile.setOnClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);

        //Set correct colors
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorDarkBlue));

        // Both fetches run each time the view is created, and stationsFetched requests feeds again
        // once the stations arrive.
        stationsController.fetchStations(true);
        feedsController.fetchInfoFeeds(true);

        String event_name = getString(R.string.screen_Home);
        updateScreenNameToAnalytics(event_name, event_name, event_name, event_name, event_name);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement IPlayerView, or attaching fails with a
            // ClassCastException.
            mCallback = (IPlayerView) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that late callbacks do not reach a detached host. onStationItemClick and
        // stationsFetched check it for null.
        mCallback = null;
    }

    @Override
    public void onError(String message) {
        super.onError(message);
        // The field is null once the view is destroyed, and a network error can arrive after
        // onDestroyView.
        if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(false);
    }


    @Override
    public void onAlertDialogClickListener(boolean buttonClick) {

    }

    @Override
    public void onStationItemClick(Station item) {
        // Logs a custom analytics event named after the station, then asks the host to play it and
        // clears the recently played value.
        if (getActivity() != null)
            Appboy.getInstance(getActivity()).logCustomEvent(item.getStationName());
        if (mCallback != null) {
            mCallback.playStation(item, true, true, false);
            PreferenceManager.getInstance(getActivity()).setRecentlyPlayed("");
            Log.d("not_isseu_", "callign from station frgament");
        }

    }

    @Override
    public void onReadClick(InfoFeedsResponse.InfoFeed infoFeed) {
        if (getActivity() != null) {
            ArrayList<String> eventValues = new ArrayList<>();
            eventValues.add("ReadMore");
            eventValues.add("News Feed");
            String screenName = getString(R.string.screen_Home);
            String eventName = getString(R.string.screen_Home);
            CBNFireBaseAnalytics.updateScreenNameToAnalyticsNew(getActivity(), "home", screenName, screenName, screenName, eventName, EventValues.Title, EventNames.NavigationClick
                    , eventValues);

            try {

                Intent intent = new Intent(getActivity(), CbnWebView.class);
                intent.putExtra("CBNWEBURL", infoFeed.getLinkUrl());
                intent.putExtra("Heading", infoFeed.getTitle());
                // CLEAR_TOP with SINGLE_TOP reuses a CbnWebView already running in the task and
                // closes the activities above it, instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            } catch (ActivityNotFoundException e) {
                // Shown when no activity can handle the intent.
                Toast.makeText(getContext(), "Invalid Url", Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public void onGridSwitch() {
        if (recyclerView != null) {
            // Scrolls back to the first row after the layout toggle.
            recyclerView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void infoFeedShare(InfoFeedsResponse.InfoFeed infoFeed) {
        ArrayList<String> eventValues = new ArrayList<>();
        eventValues.add(infoFeed.getLinkUrl());
        String screenName = getString(R.string.screen_Home);
        CBNFireBaseAnalytics.updateScreenNameToAnalyticsNew(getActivity(), screenName, screenName, screenName, screenName, screenName, "Title", EventNames.Share,
                eventValues);
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        // Joins title, description and link with blank lines between them, for example Title, a
        // blank line, Desc, a blank line, then the link.
        String shareBody = infoFeed.getTitle() + "\n\n" + infoFeed.getDescription() + "\n\n" + infoFeed.getLinkUrl();
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Share Feed"));
    }

    @Override
    public void infoFeedSave(InfoFeedsResponse.InfoFeed infoFeed) {
        this.infoFeed = infoFeed;
        // A stored login response counts as signed in. Without one, a blocked state sends the user
        // to the host's login gateway. Otherwise a LoginFragment replaces the container, unless
        // the container already shows one or is empty. It goes on the back stack, so Back returns
        // here.
        if (PreferenceManager.getInstance(getActivity()).getLoggedInResponse() != null) {
            feedsController.saveFeed(infoFeed);
        } else {
            if (AppController.isBlocked()) {
                mCallback.loginGateway();
            } else {
                Toast.makeText(getActivity(), "Please login to save feeds.", Toast.LENGTH_SHORT).show();
                FragmentManager fm = getActivity().getSupportFragmentManager();
                Fragment fragment = fm.findFragmentById(R.id.fragment_container);
                if (fragment != null && !(fragment instanceof LoginFragment)) {
                    LoginFragment loginFragment = LoginFragment.newInstance(true);
                    fm.beginTransaction().addToBackStack(null)
                            .replace(R.id.fragment_container, loginFragment, ProfileFragment.class.getSimpleName())
                            .commit();
                }
            }
        }


    }

    @Override
    public void onDestroyView() {
        // Dropping the view references lets the retained fragment release the old view. Callbacks
        // that arrive afterwards check these fields for null.
        swipeRefreshLayout = null;
        recyclerView = null;
        verticalAdapter = null;
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_menu)
            mCallback.openDrawer();
        else if (view.getId() == R.id.iv_profile)
            mCallback.openProfile();
    }


    @Override
    public void stationsFetched(ArrayList<Station> stations) {
        // Feeds are requested again here, with true unless the swipe spinner is showing. The
        // spinner is not stopped here but in feedsFetched or onError.
        if (swipeRefreshLayout != null)
            feedsController.fetchInfoFeeds(!swipeRefreshLayout.isRefreshing());
        if (mCallback != null) mCallback.stationsFetched(stations);
    }

    @Override
    public void feedsFetched(List<InfoFeedsResponse.InfoFeed> infoFeeds) {
        // Ends the pull-to-refresh spinner. The list content itself comes from the feed-list
        // observer.
        if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void feedSaved(boolean isSaved) {
        // The save result can arrive after the fragment is detached, so it only shows a toast when
        // a context exists. false covers both an existing record and a failed insert.
        if (getContext() != null)
            if (isSaved){
                Toast.makeText(getContext(),"The article has been saved to your Superbook profile page.", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(getContext(), "The article has already been saved to your Superbook profile page.",Toast.LENGTH_SHORT).show();
            }

    }

    @Override
    public void onRefresh() {
        // Both lists are requested again. When the stations arrive, stationsFetched requests feeds
        // once more with false, because the spinner is still showing.
        stationsController.fetchStations(false);
        feedsController.fetchInfoFeeds(false);
    }

}
