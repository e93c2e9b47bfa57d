/*
 * Drives a vertical RecyclerView whose first three rows are fixed: a stations heading, a row
 * holding a nested station list, and a feed heading. After those comes one card per InfoFeed, so
 * row n (from 3 on) shows infoFeeds[n - 3]. getItemViewType picks the layout for each row,
 * onCreateViewHolder inflates it and onBindViewHolder fills it, while onViewRecycled saves the
 * nested list's scroll offset for the station row's next bind to restore. Station taps return from
 * StationsAdapter through onItemClick, and feed reads and popup actions go either to the host's
 * VerticalItemListener or, when AppController.isBlocked() is true, through one shared, lazily
 * built ParentalGatewayHelper after resetting a set of AppController flags.
 */
package com.melmetor.cbnradio.views.stations;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.components.CbnWebView;
import com.melmetor.cbnradio.helpers.AppController;
import com.melmetor.cbnradio.helpers.GlideApp;
import com.melmetor.cbnradio.helpers.ParentalGatewayHelper;
import com.melmetor.cbnradio.models.InfoFeedsResponse.InfoFeed;
import com.melmetor.cbnradio.models.Song;
import com.melmetor.cbnradio.models.Station;
import com.melmetor.cbnradio.views.home.IHomeActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Implements StationsAdapter.ItemListener so the nested station list reports its taps back through
 * this adapter, which relays them to its own listener.
 */
public class VerticalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StationsAdapter.ItemListener {

    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder; each id pairs one layout with one holder class.
     */
    private static final int STATIONS_HEADING = 1;
    private static final int STATIONS_LIST = 2;
    private static final int CBN_RES_HEADING = 3;
    private static final int CBN_RES_CONTENT = 4;
    /**
     * Full-width image card, whose holder shows only the picture and the overflow icon.
     */
    private static final int CBN_FULL_IMAGE = 5;
    private static final int CBN_FULL_DESC = 6;

    /**
     * Station data handed to every StationsAdapter built when the station row is bound.
     */
    private List<Station> stations;
    /**
     * Picks the nested station layout on bind: a vertical grid when true, a single horizontal row
     * when false; it starts false.
     */
    private boolean isGrid = false;
    /**
     * Overwritten with parent.getContext() in each onCreateViewHolder, and cast to Activity when
     * the gateway helper is built, so that context has to be an Activity.
     */
    private Context mContext;
    /**
     * Host callbacks for station taps, unblocked feed reads and the popup menu's save and share
     * actions.
     */
    private VerticalItemListener myListener;
    /**
     * Maps a station row's adapter position to the first visible item of its nested list; written
     * in onViewRecycled, read on the next bind, and a missing key reads as 0.
     */
    private SparseIntArray listPosition = new SparseIntArray();
    /**
     * Feed cards start at adapter position 3, so feed i sits at position i + 3; the list must be
     * non-null because getItemCount reads its size.
     */
    private List<InfoFeed> infoFeeds;
    /**
     * Built on the first blocked read or share and reused after that, together with the Activity
     * and callbacks captured at that moment.
     */
    ParentalGatewayHelper helper;
    /**
     * Holds the StationsAdapter from the latest station-row bind; each bind replaces it.
     */
    StationsAdapter adapter;

    /**
     * Keeps both lists by reference, so changes to them show only after the host notifies this
     * adapter.
     */
    VerticalAdapter(List<Station> stations, List<InfoFeed> infoFeeds, VerticalItemListener listener, Context context) {
        this.stations = stations;
        this.myListener = listener;
        this.infoFeeds = infoFeeds;
        mContext = context;
    }

    /**
     * Positions 0 to 2 are the fixed rows; from 3 on, the type depends on the feed's image. With
     * feeds [A with an image, B with an empty image]: 0 stations heading, 1 station list, 2 feed
     * heading, 3 image-and-text card for A, 4 text-only card for B.
     */
    @Override
    public int getItemViewType(int position) {
        // The image test runs before the switch so that imageless feeds return CBN_FULL_DESC; the
        // position > 2 guard keeps the index position - 3 from going negative.
        if (position > 2) {
            if (infoFeeds.get(position - 3).getImage() == null || infoFeeds.get(position - 3).getImage().length() == 0) {
                return CBN_FULL_DESC;
            }
        }

        switch (position) {
            case 0:
                return STATIONS_HEADING;
            case 1:
                return STATIONS_LIST;
            case 2:
                return CBN_RES_HEADING;
            // Reached only for positions past 2 whose feed has a non-empty image.
            default:
                return CBN_RES_CONTENT;
        }
    }

    /**
     * Inflates the layout that belongs to the view type, with attachToRoot false because
     * RecyclerView attaches the row itself.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Refreshes mContext from the parent; later binds, Glide loads, popups and the gateway
        // helper all use this context.
        mContext = parent.getContext();
        switch (viewType) {
            case STATIONS_HEADING: {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_stations_heading, parent, false);
                return new StationsHeadingViewHolder(view);
            }
            case STATIONS_LIST: {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_stations_rv, parent, false);
                return new StationsViewHolder(view);
            }
            case CBN_RES_HEADING: {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_cbn_res_heading, parent, false);
                return new CBNResHeadingViewHolder(view);
            }
            case CBN_RES_CONTENT: {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_cbn_res_content, parent, false);
                return new CBNResContentViewHolder(view);
            }
            case CBN_FULL_IMAGE: {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_cbn_full_image, parent, false);
                return new CBNFullImageViewHolder(view);
            }
            case CBN_FULL_DESC: {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_cbn_full_desc, parent, false);
                return new CBNFullContentViewHolder(view);
            }
            // Any unknown type falls back to the station-row layout and holder.
            default: {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_stations_rv, parent, false);
                return new StationsViewHolder(view);
            }
        }
    }

    /**
     * Dispatches on the holder's own view type, and the two heading types have nothing to bind.
     * The click listeners capture pos, so infoFeeds.get(pos - 3) refers to the list as it stood at
     * this bind; the host must notify the adapter after changing infoFeeds.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int pos) {
        switch (holder.getItemViewType()) {
            case STATIONS_LIST: {
                if (holder instanceof StationsViewHolder) {
                    final StationsViewHolder h = (StationsViewHolder) holder;
                    // The nested list's size does not depend on its contents, so RecyclerView can
                    // skip full relayouts when its items change.
                    h.mRecyclerView.setHasFixedSize(true);

                    if (isGrid) {
                        GridLayoutManager manager;
                        // Two columns where the portrait_only boolean resource is true, four
                        // elsewhere.
                        if (mContext.getResources().getBoolean(R.bool.portrait_only)) {
                            manager = new GridLayoutManager(mContext, 2);
                        } else {
                            manager = new GridLayoutManager(mContext, 4);
                        }
                        h.mRecyclerView.setLayoutManager(manager);
                    } else {
                        // Without the grid, stations scroll sideways in one row.
                        LinearLayoutManager lm = new LinearLayoutManager(mContext);
                        lm.setOrientation(LinearLayoutManager.HORIZONTAL);
                        h.mRecyclerView.setLayoutManager(lm);
                    }
                    // A fresh StationsAdapter on each bind, with this adapter as its item listener
                    // so taps reach onItemClick.
                    adapter = new StationsAdapter(stations, this, mContext, isGrid);
                    h.mRecyclerView.setAdapter(adapter);

                    // Restores the offset saved when this row was last recycled. If station 5 was
                    // the first visible item then, listPosition holds 1 → 5 and the list jumps
                    // back to 5. A stored -1 (nothing visible) fails the check below and is
                    // skipped.
                    int scrollPosition = listPosition.get(pos, 0);
                    if (scrollPosition >= 0) {
                        h.mRecyclerView.scrollToPosition(scrollPosition);
                    }
                }
                break;
            }
            case CBN_RES_CONTENT: {
                if (holder instanceof CBNResContentViewHolder) {
                    final CBNResContentViewHolder h = (CBNResContentViewHolder) holder;
                    // Colour cycles by adapter position, not by feed index: position 3 gives
                    // yellow, 4 pink, 5 green, and 6 yellow again.
                    switch (pos % 3) {
                        case 0:
                            h.cvContent.setCardBackgroundColor(mContext.getResources().getColor(R.color.feed_border_yellow));
                            break;
                        case 1:
                            h.cvContent.setCardBackgroundColor(mContext.getResources().getColor(R.color.feed_border_pink));
                            break;
                        case 2:
                            h.cvContent.setCardBackgroundColor(mContext.getResources().getColor(R.color.feed_border_green));
                            break;
                    }
                    // The overflow icon opens showMenu's popup for this row's feed.
                    h.ivMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showMenu(v, infoFeeds.get(pos - 3));
                        }
                    });
                    h.tvContent.setText(infoFeeds.get(pos - 3).getDescription());
                    h.tvHeading.setText(infoFeeds.get(pos - 3).getTitle());
                    // Tapping the card reads the feed, either straight through the listener or
                    // through the gateway dialog when AppController.isBlocked() is true.
                    h.cvContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Marks the pending action as a feed read and sets the share flag and
                            // the other navigation flags listed here to false, so the read flag is
                            // the one left on when the dialog opens.
                            if (AppController.isBlocked()) {
                                AppController.setFromFeed(true);
                                AppController.isPassedFromGateway = false;
                                AppController.getInstance().setFromFeedShare(false);

                                AppController.getInstance().setIsRegisterFragment(false);
                                AppController.getInstance().setIsLoginFragment(false);
                                AppController.getInstance().setIsForgotPasswordFragment(false);

                                AppController.getInstance().setIsGetAppFragment(false);
                                AppController.getInstance().setSbProjectFragment(false);
                                AppController.getInstance().setIsPrivacyFragment(false);

                                AppController.getInstance().setIsTermsFragment(false);
                                AppController.getInstance().setFromSuggestSong(false);
                                AppController.getInstance().setFromRecentSongShare(false);

                                AppController.getInstance().setFromSongShare(false);
                                AppController.getInstance().setIsContactFragment(false);
                                AppController.getInstance().setIsPrayerFragment(false);

                                AppController.getInstance().setIsKnowLoveFragment(false);
                                AppController.getInstance().setFromImageUpload(false);

                                // Built once and reused by later taps; the cast needs mContext to
                                // be an Activity.
                                if (helper == null) {

                                    // Only showFeedShare and showFeed have bodies in this callback
                                    // set; the other callbacks do nothing when the helper calls
                                    // them.
                                    helper = new ParentalGatewayHelper((Activity) mContext, new IHomeActivity() {
                                        @Override
                                        public void showImageUpload() {

                                        }

                                        @Override
                                        public void showKnowLove() {

                                        }

                                        @Override
                                        public void showHome() {

                                        }

                                        @Override
                                        public void showSuggestSong() {

                                        }

                                        @Override
                                        public void showContact() {

                                        }

                                        @Override
                                        public void showForgotPassword() {

                                        }

                                        @Override
                                        public void showSignUp() {

                                        }

                                        @Override
                                        public void showLogin() {

                                        }

                                        @Override
                                        public void showSongShare(Song song) {

                                        }

                                        // Shares the title, description and link as plain text
                                        // separated by blank lines, through a system chooser
                                        // titled Share Feed.
                                        @Override
                                        public void showFeedShare(InfoFeed infoFeed) {

                                            Intent sharingIntent = new Intent();
                                            sharingIntent.setAction(Intent.ACTION_SEND);
                                            sharingIntent.setType("text/plain");

                                            String shareBody = infoFeed.getTitle() + "\n\n"
                                                    + infoFeed.getDescription() + "\n\n"
                                                    + infoFeed.getLinkUrl();
                                            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                                            mContext.startActivity(Intent.createChooser(sharingIntent, "Share Feed"));
                                        }

                                        @Override
                                        public void vibrate() {

                                        }

                                        // Opens the feed link in CbnWebView with the title as
                                        // heading. SINGLE_TOP together with CLEAR_TOP reuses a
                                        // CbnWebView already in the task and drops the activities
                                        // above it, rather than stacking a new one.
                                        @Override
                                        public void showFeed(InfoFeed infoFeed) {
                                            Intent myIntent = new Intent(mContext,
                                                    CbnWebView.class);
                                            myIntent.putExtra("CBNWEBURL", infoFeed.getLinkUrl());
                                            myIntent.putExtra("Heading", infoFeed.getTitle());
                                            myIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            mContext.startActivity(myIntent);
                                        }

                                        @Override
                                        public void showSbProject() {

                                        }

                                        @Override
                                        public void showPrivacy() {

                                        }

                                        @Override
                                        public void showTerms() {

                                        }

                                        @Override
                                        public void showPrayer() {

                                        }

                                        @Override
                                        public void openAppStore() {

                                        }

                                    });
                                }
                                // The feed to read goes through AppController rather than to the
                                // helper, which is shared across rows and gets only a context; the
                                // dialog opens afterwards.
                                AppController.getInstance().setFeedRead(infoFeeds.get(pos - 3));
                                helper.showFirstDialog(mContext);
                            } else {
                                // Unblocked taps skip the gateway and hand the feed to the host.
                                myListener.onReadClick(infoFeeds.get(pos - 3));
                            }
                        }
                    });

                    // Image visibility follows the same non-empty test that getItemViewType uses
                    // to choose this card type.
                    if (infoFeeds.get(pos - 3).getImage() != null &&
                            infoFeeds.get(pos - 3).getImage().length() > 0) {
                        h.ivContent.setVisibility(View.VISIBLE);
                    } else {
                        h.ivContent.setVisibility(View.GONE);
                    }

                    // Glide scales the image to fit inside the view while keeping its aspect
                    // ratio.
                    GlideApp.with(mContext)
                            .load(infoFeeds.get(pos - 3).getImage())
                            .fitCenter()
                            .into(h.ivContent);
                }
                break;
            }
            // Image-only card: no text and no card tap, only the overflow menu and the picture at
            // Glide's default scaling.
            case CBN_FULL_IMAGE: {
                if (holder instanceof CBNFullImageViewHolder) {
                    final CBNFullImageViewHolder h = (CBNFullImageViewHolder) holder;

                    h.ivMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showMenu(v, infoFeeds.get(pos - 3));
                        }
                    });

                    GlideApp.with(mContext)
                            .load(infoFeeds.get(pos - 3).getImage())
                            .into(h.ivContent);
                }
                break;
            }
            // Text-only card for feeds without an image; it uses the same colour cycle, menu and
            // read tap as the image card, minus the image view.
            case CBN_FULL_DESC: {
                if (holder instanceof CBNFullContentViewHolder) {
                    final CBNFullContentViewHolder h = (CBNFullContentViewHolder) holder;

                    switch (pos % 3) {
                        case 0:
                            h.cvContent.setCardBackgroundColor(mContext.getResources().getColor(R.color.feed_border_yellow));
                            break;
                        case 1:
                            h.cvContent.setCardBackgroundColor(mContext.getResources().getColor(R.color.feed_border_pink));
                            break;
                        case 2:
                            h.cvContent.setCardBackgroundColor(mContext.getResources().getColor(R.color.feed_border_green));
                            break;
                    }
                    h.ivMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showMenu(v, infoFeeds.get(pos - 3));
                        }
                    });
                    h.tvContent.setText(infoFeeds.get(pos - 3).getDescription());
                    h.tvHeading.setText(infoFeeds.get(pos - 3).getTitle());
                    h.cvContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The same flag reset as the image card (read flag on, share flag and
                            // the others off), just in a different order.
                            if (AppController.isBlocked()) {
                                AppController.setFromFeed(true);
                                AppController.getInstance().setIsKnowLoveFragment(false);
                                AppController.isPassedFromGateway = false;
                                AppController.getInstance().setFromFeedShare(false);

                                AppController.getInstance().setIsRegisterFragment(false);
                                AppController.getInstance().setIsLoginFragment(false);
                                AppController.getInstance().setIsForgotPasswordFragment(false);

                                AppController.getInstance().setIsGetAppFragment(false);
                                AppController.getInstance().setIsContactFragment(false);
                                AppController.getInstance().setSbProjectFragment(false);

                                AppController.getInstance().setIsPrivacyFragment(false);
                                AppController.getInstance().setIsTermsFragment(false);
                                AppController.getInstance().setFromSuggestSong(false);

                                AppController.getInstance().setFromRecentSongShare(false);
                                AppController.getInstance().setIsPrayerFragment(false);

                                AppController.getInstance().setFromSongShare(false);
                                AppController.getInstance().setFromImageUpload(false);
                                // Shares the one helper field with the other two paths, so
                                // whichever runs first decides the Activity and callbacks reused
                                // later; the three callback sets behave alike.
                                if (helper == null) {
                                    helper = new ParentalGatewayHelper((Activity) mContext, new IHomeActivity() {
                                        @Override
                                        public void showImageUpload() {

                                        }

                                        @Override
                                        public void showKnowLove() {

                                        }

                                        @Override
                                        public void showHome() {

                                        }

                                        @Override
                                        public void showSuggestSong() {

                                        }

                                        @Override
                                        public void showContact() {

                                        }

                                        @Override
                                        public void showForgotPassword() {

                                        }

                                        @Override
                                        public void showSignUp() {

                                        }

                                        @Override
                                        public void showLogin() {

                                        }

                                        @Override
                                        public void showSongShare(Song song) {

                                        }

                                        @Override
                                        public void showFeedShare(InfoFeed infoFeed) {

                                            Intent sharingIntent = new Intent();
                                            sharingIntent.setAction(Intent.ACTION_SEND);
                                            sharingIntent.setType("text/plain");

                                            String shareBody = infoFeed.getTitle() + "\n\n"
                                                    + infoFeed.getDescription() + "\n\n"
                                                    + infoFeed.getLinkUrl();
                                            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

                                            mContext.startActivity(Intent.createChooser(sharingIntent, "Share Feed"));
                                        }

                                        @Override
                                        public void vibrate() {

                                        }

                                        @Override
                                        public void showFeed(InfoFeed infoFeed) {
                                            Intent myIntent = new Intent(mContext,
                                                    CbnWebView.class);
                                            myIntent.putExtra("CBNWEBURL", infoFeed.getLinkUrl());
                                            myIntent.putExtra("Heading", infoFeed.getTitle());
                                            myIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            mContext.startActivity(myIntent);
                                        }

                                        @Override
                                        public void showSbProject() {

                                        }

                                        @Override
                                        public void showPrivacy() {

                                        }

                                        @Override
                                        public void showTerms() {

                                        }

                                        @Override
                                        public void showPrayer() {

                                        }

                                        @Override
                                        public void openAppStore() {

                                        }
                                    });
                                }
                                // As in the image card, the feed is recorded on AppController
                                // before the first dialog opens.
                                AppController.getInstance().setFeedRead(infoFeeds.get(pos - 3));
                                helper.showFirstDialog(mContext);
                            } else {
                                myListener.onReadClick(infoFeeds.get(pos - 3));
                            }
                        }
                    });
                }
                break;
            }
        }

    }

    /**
     * Saves the nested list's first visible item under this row's adapter position before the
     * holder is reused. The cast to LinearLayoutManager holds for both layouts set on bind, since
     * GridLayoutManager extends it.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof StationsViewHolder) {
            int position = holder.getAdapterPosition();
            StationsViewHolder stationHolder = (StationsViewHolder) holder;
            LinearLayoutManager layoutManager = (LinearLayoutManager) stationHolder.mRecyclerView.getLayoutManager();

            if (layoutManager != null) {
                // Returns -1 when no item is visible, which the bind-side check then ignores.
                int scrollPosition = layoutManager.findFirstVisibleItemPosition();
                listPosition.put(position, scrollPosition);
            }
        }
        super.onViewRecycled(holder);
    }

    /**
     * Three fixed rows plus one per feed; an empty feed list still shows the two headings and the
     * station row.
     */
    @Override
    public int getItemCount() {
        return infoFeeds.size() + 3;
    }

    /**
     * Called by StationsAdapter on a station tap and passed straight to the host.
     */
    @Override
    public void onItemClick(Station station) {
        myListener.onStationItemClick(station);
    }

    /**
     * Heading rows are static layouts with nothing to bind.
     */
    private class CBNResHeadingViewHolder extends RecyclerView.ViewHolder {

        CBNResHeadingViewHolder(View view) {
            super(view);
        }
    }


    private class StationsHeadingViewHolder extends RecyclerView.ViewHolder {

        StationsHeadingViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Row that hosts the nested station RecyclerView; its layout manager and adapter are set again
     * on each bind.
     */
    private class StationsViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView mRecyclerView;
        private LinearLayout coverLayout;

        StationsViewHolder(View v) {
            super(v);
            mRecyclerView = v.findViewById(R.id.rv_stations);
            coverLayout = v.findViewById(R.id.coverlyaout);
        }
    }

    /**
     * Image-and-text feed card; cvContent is the coloured card that also takes the read tap.
     */
    private class CBNResContentViewHolder extends RecyclerView.ViewHolder {

        private TextView tvHeading;
        private TextView tvContent;
        private TextView tvEnter;
        private ImageView ivMore;
        private ImageView ivContent;
        private CardView cvContent;

        CBNResContentViewHolder(View view) {
            super(view);

            tvHeading = view.findViewById(R.id.tv_heading);
            ivContent = view.findViewById(R.id.iv_image);
            cvContent = view.findViewById(R.id.cv_content);
            tvContent = view.findViewById(R.id.tv_content);
            tvEnter = view.findViewById(R.id.tv_enter);
            ivMore = view.findViewById(R.id.iv_more);
        }
    }

    /**
     * Text-only version of the card above, without the image view.
     */
    private class CBNFullContentViewHolder extends RecyclerView.ViewHolder {

        private TextView tvHeading;
        private TextView tvContent;
        private TextView tvEnter;
        private ImageView ivMore;
        private CardView cvContent;

        CBNFullContentViewHolder(View view) {
            super(view);

            tvHeading = view.findViewById(R.id.tv_heading);
            cvContent = view.findViewById(R.id.cv_content);
            tvContent = view.findViewById(R.id.tv_content);
            tvEnter = view.findViewById(R.id.tv_enter);
            ivMore = view.findViewById(R.id.iv_more);
        }
    }

    /**
     * Full-image card, where cvContent is a FrameLayout rather than a CardView.
     */
    private class CBNFullImageViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivContent;
        private ImageView ivMore;
        private FrameLayout cvContent;

        CBNFullImageViewHolder(View view) {
            super(view);
            ivContent = view.findViewById(R.id.iv_full_image);
            cvContent = view.findViewById(R.id.fl_content);
            ivMore = view.findViewById(R.id.iv_more);
        }
    }

    /**
     * Builds and shows the feed popup, anchored to the tapped overflow icon and themed through
     * ProfileTheme. item_remove goes to infoFeedSave, and item_share goes to infoFeedShare or,
     * when AppController.isBlocked() is true, through the gateway dialog.
     */
    private void showMenu(View v, final InfoFeed infoFeed) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(mContext, R.style.ProfileTheme);
        PopupMenu popupMenu = new PopupMenu(ctw, v, Gravity.START);

        // Force the popup menu to show its item icons via the internal popup helper.
        try {
            // Finds PopupMenu's mPopup field by name and calls setForceShowIcon(true) on its value
            // by reflection. If the field or method is missing or inaccessible, the exception is
            // printed and the menu still opens, only without icons.
            Field[] fields = popupMenu.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper
                            .getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod(
                            "setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns true for every item id, so a click always counts as handled.
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.item_remove:
                        myListener.infoFeedSave(infoFeed);
                        break;
                    case R.id.item_share:
                        // The mirror of the read path: here the share flag is set and the read
                        // flag cleared, so after either path only the current action's flag is
                        // true.
                        if (AppController.isBlocked()) {
                            AppController.setFromFeedShare(true);
                            AppController.isPassedFromGateway = false;
                            AppController.getInstance().setIsRegisterFragment(false);
                            AppController.getInstance().setIsLoginFragment(false);
                            AppController.getInstance().setIsForgotPasswordFragment(false);
                            AppController.getInstance().setIsGetAppFragment(false);
                            AppController.getInstance().setSbProjectFragment(false);
                            AppController.getInstance().setIsPrivacyFragment(false);
                            AppController.getInstance().setIsTermsFragment(false);
                            AppController.getInstance().setFromSuggestSong(false);
                            AppController.getInstance().setFromRecentSongShare(false);
                            AppController.getInstance().setFromSongShare(false);
                            AppController.getInstance().setIsContactFragment(false);
                            AppController.getInstance().setIsPrayerFragment(false);
                            AppController.getInstance().setIsKnowLoveFragment(false);
                            AppController.getInstance().setFromImageUpload(false);
                            AppController.getInstance().setFromFeed(false);
                            // The same shared helper and callback behaviour as the card taps.
                            if (helper == null) {

                                helper = new ParentalGatewayHelper((Activity) mContext, new IHomeActivity() {
                                    @Override
                                    public void showImageUpload() {

                                    }

                                    @Override
                                    public void showKnowLove() {

                                    }

                                    @Override
                                    public void showHome() {

                                    }

                                    @Override
                                    public void showSuggestSong() {

                                    }

                                    @Override
                                    public void showContact() {

                                    }

                                    @Override
                                    public void showForgotPassword() {

                                    }

                                    @Override
                                    public void showSignUp() {

                                    }

                                    @Override
                                    public void showLogin() {

                                    }

                                    @Override
                                    public void showSongShare(Song song) {

                                    }

                                    @Override
                                    public void showFeedShare(InfoFeed infoFeed) {
                                        Intent sharingIntent = new Intent();
                                        sharingIntent.setAction(Intent.ACTION_SEND);
                                        sharingIntent.setType("text/plain");

                                        String shareBody = infoFeed.getTitle() + "\n\n"
                                                + infoFeed.getDescription() + "\n\n"
                                                + infoFeed.getLinkUrl();
                                        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                                        mContext.startActivity(Intent.createChooser(sharingIntent, "Share Feed"));
                                    }

                                    @Override
                                    public void vibrate() {

                                    }

                                    @Override
                                    public void showFeed(InfoFeed infoFeed) {
                                        Intent myIntent = new Intent(mContext,
                                                CbnWebView.class);
                                        myIntent.putExtra("CBNWEBURL", infoFeed.getLinkUrl());
                                        myIntent.putExtra("Heading", infoFeed.getTitle());
                                        myIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        mContext.startActivity(myIntent);
                                    }

                                    @Override
                                    public void showSbProject() {

                                    }

                                    @Override
                                    public void showPrivacy() {

                                    }

                                    @Override
                                    public void showTerms() {

                                    }

                                    @Override
                                    public void showPrayer() {

                                    }

                                    @Override
                                    public void openAppStore() {

                                    }
                                });
                            }
                            // The feed to share goes through AppController, as the shared helper
                            // gets only a context.
                            AppController.getInstance().setFeedShare(infoFeed);
                            helper.showFirstDialog(mContext);

                        } else {
                            // Unblocked shares go straight to the host.
                            myListener.infoFeedShare(infoFeed);
                        }
                        break;
                }
                return true;
            }
        });
        // Aligns the popup to the bottom and start edge relative to the anchor icon.
        popupMenu.setGravity(Gravity.BOTTOM | Gravity.START);
        MenuInflater inflater = popupMenu.getMenuInflater();
        // The items must be inflated before show() so the popup opens with the home_feed_menu
        // entries.
        inflater.inflate(R.menu.home_feed_menu, popupMenu.getMenu());
        popupMenu.show();
    }

    /**
     * Callbacks the host supplies: station taps, feed reads when not blocked, and the popup's save
     * and share actions.
     */
    public interface VerticalItemListener {
        void onGridSwitch();

        void onStationItemClick(Station station);

        void infoFeedSave(InfoFeed feed);

        void onReadClick(InfoFeed infoFeed);

        void infoFeedShare(InfoFeed infoFeed);
    }
}
