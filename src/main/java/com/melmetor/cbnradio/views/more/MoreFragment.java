/*
 * Shows a bottom sheet for the current station with three actions: recently played, suggest a song
 * and share the current song. The host activity must implement IPlayerView. The fragment reads the
 * station from its arguments, shows its song, artist and the image the host supplies, and hands
 * recently-played and suggest taps back to the host. Sharing builds a plain-text send intent,
 * either directly or, when AppController reports a block, through a ParentalGatewayHelper dialog
 * whose callback performs the share. While an ad plays, the shared song comes from the host's
 * previous-station JSON instead of the current station.
 */
package com.melmetor.cbnradio.views.more;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.analytics.CBNFireBaseAnalytics;
import com.melmetor.cbnradio.analytics.EventNames;
import com.melmetor.cbnradio.helpers.AppController;
import com.melmetor.cbnradio.helpers.CBNKeys;
import com.melmetor.cbnradio.helpers.ParentalGatewayHelper;
import com.melmetor.cbnradio.interfaces.IPlayerView;
import com.melmetor.cbnradio.models.InfoFeedsResponse;
import com.melmetor.cbnradio.models.Song;
import com.melmetor.cbnradio.models.Station;
import com.melmetor.cbnradio.views.home.IHomeActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Acts as its own click listener, so every wired row routes into onClick, which tells the rows
 * apart by view id.
 */
public class MoreFragment extends BottomSheetDialogFragment implements CBNKeys, View.OnClickListener, IMoreFragment {

    /**
     * Root of the inflated layout; onStart reaches the bottom-sheet behaviour through its parent,
     * so it must be set before the sheet starts.
     */
    View view;
    private TextView tvCurrentSong;
    private ImageView imageView;
    private TextView tvArtist;
    /**
     * First set from the arguments in onCreate, then replaced by each updateViews call, and read
     * again when a share runs.
     */
    private Station station;


    // Container Activity must implement this interface
    private IPlayerView mCallback;
    /**
     * Built afresh from the attaching context on every onAttach.
     */
    MoreController moreController;

    /**
     * Packs the station into the arguments bundle under the STATION key so it survives recreation
     * of the fragment; onCreate reads it back under the same key, so the two keys must stay equal.
     */
    public static MoreFragment newInstance(Station station) {
        MoreFragment fragment = new MoreFragment();
        Bundle args = new Bundle();
        args.putParcelable("STATION", station);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * The framework recreates fragments through a public no-argument constructor, so the station
     * must travel through newInstance's arguments.
     */
    public MoreFragment(){}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        moreController = new MoreController(context);
        try {
            mCallback = (IPlayerView) context;
        } catch (ClassCastException e) {
            // The cast runs in onAttach, before onCreateView, so mCallback is already set when
            // updateViews asks it for the image; a host without IPlayerView fails here with its
            // name in the message.
            throw new ClassCastException(context.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the station stays null, and updateViews then leaves the texts and
        // image as inflated.
        if (getArguments() != null) {
            station = getArguments().getParcelable("STATION");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the dialog, not this call, puts the view into its
        // container.
        view = inflater.inflate(R.layout.fragment_more, container, false);
        tvCurrentSong = view.findViewById(R.id.tv_station);
        imageView = view.findViewById(R.id.iv_station);
        tvArtist = view.findViewById(R.id.tv_album);
        TextView tvRecent = view.findViewById(R.id.tv_recent);
        TextView tvShare = view.findViewById(R.id.tv_share);
        TextView tvSuggest = view.findViewById(R.id.tv_suggest);
        TextView tvDevices = view.findViewById(R.id.tv_devices);
        // The devices row is looked up but gets no listener, so taps on it never reach onClick.
        tvRecent.setOnClickListener(this);
        tvSuggest.setOnClickListener(this);
        tvShare.setOnClickListener(this);
        // Runs only after the view fields above are found, because updateViews writes straight
        // into them.
        updateViews(station);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    /**
     * Stores the station and refreshes the sheet; it may only run after onCreateView, since the
     * view fields are null before that. A null station is stored but leaves the views unchanged.
     * For example, a station whose current song is null shows its station name in the song line. A
     * null artist leaves the earlier artist text in place.
     */
    public void updateViews(Station station) {
        this.station = station;
        if(station != null) {
            if (station.getsCurrentSong() != null)
                tvCurrentSong.setText(station.getsCurrentSong());
            else
                tvCurrentSong.setText(station.getStationName());
            if (station.getsCurrentArtist() != null)
                tvArtist.setText(station.getsCurrentArtist());
            // The image comes from the host, not from the station object.
            imageView.setImageBitmap(mCallback.getCurrentSongImage());
        }
    }
    /**
     * Both fields are created on the first blocked share and reused for the fragment's life; later
     * taps from either share path reuse the first callback, with the activity and, in the ad path,
     * the previous station it captured.
     */
    private ParentalGatewayHelper helper;
    private WeakReference weakReference;
    @Override
    public void onClick(View view) {
        // Passes the current station to the host, then closes the sheet.
        if(view.getId() == R.id.tv_recent)
        {
            mCallback.showRecentlyPlayed(station);
            dismiss();
        }
        else if(view.getId() == R.id.tv_suggest)
        {
            // When AppController reports a block, the host's gateway flow runs instead of the song
            // suggestion; the sheet closes either way.
            if(AppController.isBlocked()) {
                mCallback.suggestGateway();
            }
            else {
                mCallback.suggestSong();
            }
            dismiss();
        }
        else if(view.getId() == R.id.tv_share)
        {
            // Held in a final local so the anonymous callbacks below can capture it.
            final Activity activity = getActivity();
            // With a null station the tap does nothing, not even the toast further down.
            if(this.station != null) {
                // The sheet closes before any share or gateway dialog, whatever branch follows.
                dismiss();
                // During an ad the shared song is taken from the host's previous-station JSON,
                // which Gson parses into a Station.
                if (this.station.isPlayingAd()) {
                    Gson gson = new Gson();
                    String previousStationJson = mCallback.getPreviousStationSong();
                    // Gson returns null for a null JSON string, and the next check turns that into
                    // the toast.
                    Station previousStation = gson.fromJson(previousStationJson, Station.class);
                    // A share needs a previous station whose song is non-null and at least one
                    // character long.
                    if (previousStation != null && previousStation.getsCurrentSong() != null && previousStation.getsCurrentSong().length() > 0) {
                        if(AppController.isBlocked()) {
                            // Marks song share as the source and clears the other source and
                            // screen flags set here, so of these flags only the song-share one is
                            // true when the gateway dialog opens.
                            AppController.setFromSongShare(true);
                            AppController.getInstance().isPassedFromGateway = false;
                            AppController.getInstance().setIsContactFragment(false);
                            AppController.getInstance().setIsKnowLoveFragment(false);
                            AppController.getInstance().setIsPrayerFragment(false);
                            AppController.getInstance().setIsRegisterFragment(false);
                            AppController.getInstance().setIsLoginFragment(false);
                            AppController.getInstance().setIsForgotPasswordFragment(false);
                            AppController.getInstance().setIsGetAppFragment(false);
                            AppController.getInstance().setSbProjectFragment(false);
                            AppController.getInstance().setIsPrivacyFragment(false);
                            AppController.getInstance().setIsTermsFragment(false);
                            AppController.getInstance().setFromSuggestSong(false);
                            AppController.getInstance().setFromRecentSongShare(false);
                            AppController.getInstance().setFromFeedShare(false);
                            AppController.getInstance().setFromImageUpload(false);
                            AppController.getInstance().setFromFeed(false);
                            // The activity is wrapped only once, and later taps reuse that first
                            // reference.
                            if(weakReference == null)
                                weakReference = new WeakReference(getActivity());
                            if(helper == null && weakReference != null)
                            helper = new ParentalGatewayHelper(weakReference, new IHomeActivity() {
                                @Override
                                public void showSuggestSong() {

                                }

                                @Override
                                public void showLogin() {

                                }

                                @Override
                                public void showSignUp() {

                                }

                                @Override
                                public void showForgotPassword() {

                                }

                                @Override
                                public void showTerms() {

                                }

                                @Override
                                public void showPrivacy() {

                                }

                                @Override
                                public void showSbProject() {

                                }

                                @Override
                                public void showPrayer() {

                                }

                                @Override
                                public void showKnowLove() {

                                }

                                @Override
                                public void showContact() {

                                }

                                @Override
                                public void showHome() {

                                }

                                @Override
                                public void showSongShare(Song song) {
                                    Intent shareIntent = new Intent();
                                    shareIntent.setAction(Intent.ACTION_SEND);
                                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Here’s some Great Music for you");
                                    shareIntent.setType("text/plain");
                                    String shareString = "I’m listening to " + previousStation.getsCurrentSong() + " by " + previousStation.getsCurrentArtist() + " on Superbook Radio! \n\nListen to more great Christian music on the Superbook Radio app: " + " \nhttps://www.kids-radio.example/free-kids-radio-app.aspx";
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareString);
                                    activity.startActivity(Intent.createChooser(shareIntent, "Share Song"));
                                    ArrayList<String> params = new ArrayList<String>();
                                    params.add(shareString);
                                    // The sheet is detached by now, so the activity reads the
                                    // string and logs the event.
                                    String screenName = activity.getString(R.string.screen_Home);
                                    // Logs a Share analytics event whose only parameter is the
                                    // share text.
                                    CBNFireBaseAnalytics.updateScreenNameToAnalyticsNew(activity,screenName,screenName,screenName, screenName,screenName,"Title", EventNames.Share,params);

                                }

                                @Override
                                public void showFeedShare(InfoFeedsResponse.InfoFeed infoFeed) {

                                }

                                @Override
                                public void showFeed(InfoFeedsResponse.InfoFeed infoFeed) {

                                }

                                @Override
                                public void openAppStore() {

                                }

                                @Override
                                public void showImageUpload() {

                                }

                                @Override
                                public void vibrate() {

                                }
                            });
                            // Opens the gateway dialog; the share itself runs in showSongShare
                            // above when the helper calls it.
                            helper.showFirstDialog(getActivity());
                        }
                        else {
                            // Without a block the share starts at once through the fragment's own
                            // startActivity and getString, followed by the same analytics event as
                            // the gated path.
                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Here’s some Great Music for you");
                            shareIntent.setType("text/plain");
                            String shareString = "I’m listening to " + previousStation.getsCurrentSong() + " by " + previousStation.getsCurrentArtist() + " on Superbook Radio! \n\nListen to more great Christian music on the Superbook Radio app: " + " \nhttps://www.kids-radio.example/free-kids-radio-app.aspx";
                            shareIntent.putExtra(Intent.EXTRA_TEXT, shareString);
                            startActivity(Intent.createChooser(shareIntent, "Share Song"));
                            ArrayList<String> params = new ArrayList<String>();
                            params.add(shareString);
                            String screenName = getString(R.string.screen_Home);
                            CBNFireBaseAnalytics.updateScreenNameToAnalyticsNew(getActivity(),screenName,screenName,screenName, screenName,screenName,"Title", EventNames.Share,params);

                        }                    }
                    else{
                        // Shown when the previous station is missing or its song is null or empty.
                        Toast.makeText(getContext(), "Station did not start playing.", Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    // Outside an ad the current station's own song is shared, under the same
                    // non-empty rule.
                    if (this.station != null && this.station.getsCurrentSong() != null && this.station.getsCurrentSong().length() > 0) {
                        if(AppController.isBlocked()) {
                            // Same flag reset as in the ad path, done before the gateway dialog
                            // opens.
                            AppController.setFromSongShare(true);
                            AppController.getInstance().isPassedFromGateway = false;
                            AppController.getInstance().setIsContactFragment(false);
                            AppController.getInstance().setIsKnowLoveFragment(false);
                            AppController.getInstance().setIsPrayerFragment(false);
                            AppController.getInstance().setIsRegisterFragment(false);
                            AppController.getInstance().setIsLoginFragment(false);
                            AppController.getInstance().setIsForgotPasswordFragment(false);
                            AppController.getInstance().setIsGetAppFragment(false);
                            AppController.getInstance().setSbProjectFragment(false);
                            AppController.getInstance().setIsPrivacyFragment(false);
                            AppController.getInstance().setIsTermsFragment(false);
                            AppController.getInstance().setFromSuggestSong(false);
                            AppController.getInstance().setFromRecentSongShare(false);
                            AppController.getInstance().setFromFeedShare(false);
                            AppController.getInstance().setFromImageUpload(false);
                            AppController.getInstance().setFromFeed(false);
                            if(weakReference == null)
                                weakReference = new WeakReference(getActivity());
                            // Skipped when an earlier tap in either path already built helper;
                            // that earlier callback then handles the share.
                            if(helper == null)
                                helper = new ParentalGatewayHelper(weakReference, new IHomeActivity() {
                                    @Override
                                    public void showSuggestSong() {

                                    }

                                    @Override
                                    public void showLogin() {

                                    }

                                    @Override
                                    public void showSignUp() {

                                    }

                                    @Override
                                    public void showForgotPassword() {

                                    }

                                    @Override
                                    public void showTerms() {

                                    }

                                    @Override
                                    public void showPrivacy() {

                                    }

                                    @Override
                                    public void showSbProject() {

                                    }

                                    @Override
                                    public void showPrayer() {

                                    }

                                    @Override
                                    public void showKnowLove() {

                                    }

                                    @Override
                                    public void showContact() {

                                    }

                                    @Override
                                    public void showHome() {

                                    }

                                    // Shares through the captured activity and, unlike the ad
                                    // path, logs no analytics event.
                                    @Override
                                    public void showSongShare(Song song) {
                                        Intent shareIntent = new Intent();
                                        shareIntent.setAction(Intent.ACTION_SEND);
                                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Here’s some Great Music for you");
                                        shareIntent.setType("text/plain");
                                        // This reads the fragment's station at callback time, not
                                        // at tap time.
                                        String shareString = "I’m listening to " + MoreFragment.this.station.getsCurrentSong() + " by " + MoreFragment.this.station.getsCurrentArtist() + " on Superbook Radio! \n\nListen to more great Christian music on the Superbook Radio app: " + " \nhttps://www.kids-radio.example/free-kids-radio-app.aspx";
                                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareString);                                        activity.startActivity(Intent.createChooser(shareIntent, "Share Song"));

                                    }

                                    @Override
                                    public void showFeedShare(InfoFeedsResponse.InfoFeed infoFeed) {

                                    }

                                    @Override
                                    public void showFeed(InfoFeedsResponse.InfoFeed infoFeed) {

                                    }

                                    @Override
                                    public void openAppStore() {

                                    }

                                    @Override
                                    public void showImageUpload() {

                                    }

                                    @Override
                                    public void vibrate() {

                                    }
                                });
                            // Opens the gateway dialog; the share runs only when the helper calls
                            // showSongShare.
                            helper.showFirstDialog(getActivity());
                        }
                        else {
                            // Unblocked share of the current station, started from the fragment
                            // and, unlike the ad path, without an analytics event.
                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Here’s some Great Music for you");
                            shareIntent.setType("text/plain");
                            String shareString = "I’m listening to " + this.station.getsCurrentSong() + " by " + this.station.getsCurrentArtist() + " on Superbook Radio! \n\nListen to more great Christian music on the Superbook Radio app: " + " \nhttps://www.kids-radio.example/free-kids-radio-app.aspx";
                            shareIntent.putExtra(Intent.EXTRA_TEXT, shareString);
                            startActivity(Intent.createChooser(shareIntent, "Share Song"));
                        }
                    }
                    else{
                        // Shown when the current station's song is null or empty.
                        Toast.makeText(getContext(), "Station did not start playing.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Adds the sheet with commitAllowingStateLoss, so showing it after the host has saved its
     * state does not throw; any IllegalStateException that is still raised is logged and the sheet
     * is not added.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (final IllegalStateException e) {
            Log.d("ABSDIALOGFRAG", "Exception", e);
        }
    }
    @Override
    public void onStart()
    {
        super.onStart();

        // Opens the sheet at full height on every start. BottomSheetBehavior.from throws if the
        // parent of view carries no bottom-sheet behaviour, so this needs the layout to sit
        // directly in the sheet container the dialog provides.
        BottomSheetBehavior.from((View)view.getParent()).setState(BottomSheetBehavior.STATE_EXPANDED);

    }
}
