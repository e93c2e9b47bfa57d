/*
 * Fills a RecyclerView with two heading rows and then one card per feed. Row 0 carries a logout
 * control, row 1 is a static heading, and row r from 2 on shows infoFeeds.get(r - 2), either as a
 * coloured image card or a text-only card depending on whether the feed has an image.
 * getItemCount, getItemViewType and onBindViewHolder all rely on that two-row offset, while the
 * click handlers recompute the feed from the holder's adapter position at tap time. Card taps and
 * the menu's share item check AppController.isBlocked(): when it is true they reset
 * AppController's origin flags, store the feed there and open a dialog through a lazily built
 * ParentalGatewayHelper; otherwise they call the ProfileItemListener. mContext is captured in
 * onCreateViewHolder, so binding and clicks depend on a holder having been created first.
 */
package com.melmetor.cbnradio.views.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.components.CbnWebView;
import com.melmetor.cbnradio.helpers.AppController;
import com.melmetor.cbnradio.helpers.GlideApp;
import com.melmetor.cbnradio.helpers.ParentalGatewayHelper;
import com.melmetor.cbnradio.models.InfoFeedsResponse;
import com.melmetor.cbnradio.models.Song;
import com.melmetor.cbnradio.views.home.IHomeActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Holds the caller's infoFeeds list itself, since the constructor assigns it rather than copying
 * it, and maps row r ≥ 2 to infoFeeds.get(r - 2). Any change the caller makes to that list must be
 * followed by the matching RecyclerView notify call so rows and indexes stay in step.
 */
class ProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; onCreateViewHolder maps any id outside the handled set to the stations
     * layout.
     */
    private static final int PROFILE_HEADING = 1;
    private static final int CBN_RES_HEADING = 2;
    private static final int CBN_RES_CONTENT = 3;
    private static final int CBN_FULL_IMAGE = 4;
    private static final int CBN_FULL_DESC = 6;
    /**
     * Receives logout, read, share and remove actions and is called without a null check, so it
     * must be non-null.
     */
    private ProfileItemListener myListener;
    private List<InfoFeedsResponse.InfoFeed> infoFeeds;
    /**
     * Maps a stations row's adapter position to the first visible item of its nested list; entries
     * are written in onViewRecycled.
     */
    private SparseIntArray listPosition = new SparseIntArray();
    /**
     * Reassigned from the parent view's context on every onCreateViewHolder call. Colour lookups,
     * Glide loads, the Activity casts and every intent started here use it.
     */
    Context mContext;
    /**
     * Built on the first blocked card tap or blocked share and kept for the adapter's lifetime, so
     * the callbacks of whichever path built it stay in force for later taps.
     */
    ParentalGatewayHelper helper;
    /**
     * Context passed to the constructor, used only to theme the overflow popup in showMenu.
     */
    private Context context;

    /**
     * Callbacks for actions on the profile items
     */
    public interface ProfileItemListener {
        /**
         * Called with the feed picked in the overflow menu when AppController.isBlocked() is
         * false.
         */
        void onFeedShareClicked(InfoFeedsResponse.InfoFeed infoFeed);
        /**
         * adapterPosition is the full RecyclerView row, that is the feed's index in infoFeeds plus
         * 2, taken when the menu was opened.
         */
        void onFeedRemoveClicked(InfoFeedsResponse.InfoFeed infoFeed, int adapterPosition);
        /**
         * Called on a card tap when not blocked, with the feed at the row's current adapter
         * position minus 2.
         */
        void onReadClick(InfoFeedsResponse.InfoFeed infoFeed);
        /**
         * Fired from the logout text in row 0.
         */
        void onLogoutClick();
    }

    /**
     * Initialize the constructor of profile adapter
     *  @param myListener - listener
     * @param infoFeeds
     * @param context
     */
    ProfileAdapter(ProfileItemListener myListener, List<InfoFeedsResponse.InfoFeed> infoFeeds, Context context) {
        this.myListener = myListener;
        this.context = context;
        this.infoFeeds = infoFeeds;
    }

    /**
     * Inflates the layout for viewType without attaching it to parent (the false argument),
     * because RecyclerView attaches rows itself. It also refreshes mContext, which
     * onBindViewHolder and the click handlers read. Any type not listed in the switch, such as 0
     * or 5, gets the stations row.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        switch (viewType) {
            case PROFILE_HEADING:
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_heading, parent, false);
                return new ProfileHeadingViewHolder(v);

            case CBN_RES_HEADING:
                View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_res_heading, parent, false);
                return new CBNResHeadingViewHolder(v2);

            case CBN_RES_CONTENT:
                View v3 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cbn_res_content, parent, false);
                return new CBNResContentViewHolder(v3);

            case CBN_FULL_IMAGE:
                View v4 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cbn_full_image, parent, false);
                return new CBNFullImageViewHolder(v4);
            case CBN_FULL_DESC:
                View v5 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cbn_full_desc, parent, false);
                return new CBNFullContentViewHolder(v5);

        }
        // Fallback row for unhandled view types: a layout holding a nested stations list, whose
        // scroll position onViewRecycled records.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stations_rv, parent, false);
        return new StationsViewHolder(view);
    }

    /**
     * Function for binding data to profile viewholders
     *
     * @param viewHolder - viewholder instance of the item
     * @param position   - position of each item view
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        // Type casting the views of item layout of profile and populating the values

        switch (viewHolder.getItemViewType()) {
            // Row 0 only needs its logout listener, which is replaced on each bind. It captures
            // nothing position-specific, so rebinding is harmless.
            case PROFILE_HEADING:
                if (viewHolder instanceof ProfileHeadingViewHolder) {
                    ProfileHeadingViewHolder holder = (ProfileHeadingViewHolder) viewHolder;
                    holder.tvLogout.setOnClickListener(view -> {
                        myListener.onLogoutClick();
                    });
                }
                break;

            // Row 1 has a static layout, so nothing is bound.
            case CBN_RES_HEADING:
                break;

            // Feed rows whose feed has an image. Text, heading, colour and image use the bind-time
            // index, and the handlers use the tap-time one.
            case CBN_RES_CONTENT:
                if (viewHolder instanceof CBNResContentViewHolder) {
                    CBNResContentViewHolder holder = (CBNResContentViewHolder) viewHolder;
                    // Bind-time feed index, skipping the two heading rows; for example, position 2
                    // gives index 0.
                    int pos = position - 2;
                    // Card colour cycles on the feed index: 0 yellow, 1 pink, 2 green, then again.
                    // Position 6 gives index 4, and 4 % 3 = 1, so that card is pink.
                    switch (pos % 3) {
                        case 0:
                            holder.cvContent.setCardBackgroundColor(mContext.getResources().getColor(R.color.feed_border_yellow));
                            break;
                        case 1:
                            holder.cvContent.setCardBackgroundColor(mContext.getResources().getColor(R.color.feed_border_pink));
                            break;
                        case 2:
                            holder.cvContent.setCardBackgroundColor(mContext.getResources().getColor(R.color.feed_border_green));
                            break;
                    }

                    holder.ivMore.setOnClickListener(view -> {
                        // A row waiting for relayout has no position yet, and the tap is ignored.
                        if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                        // Uses the current adapter position rather than the bind-time one, so a
                        // row that shifted after a removal without being rebound still opens the
                        // menu for its own feed. showMenu receives both the feed and the full row
                        // position.
                        showMenu(view, infoFeeds.get(viewHolder.getAdapterPosition() - 2), viewHolder.getAdapterPosition());

                    });
                    holder.tvContent.setText(infoFeeds.get(pos).getDescription());
                    holder.tvHeading.setText(infoFeeds.get(pos).getTitle());
                    holder.cvContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Without a current position, the lookup below would call
                            // infoFeeds.get(NO_POSITION - 2), a negative index, which throws.
                            if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                            // When blocked, the tap goes through the gateway dialog instead of the
                            // listener. The feed origin flag is set true and each of the other
                            // origin flags listed on AppController is set false before the feed is
                            // stored.
                            if (AppController.isBlocked()) {
                                AppController.setFromFeed(true);
                                AppController.getInstance().isPassedFromGateway = false;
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
                                // Created only when no helper exists yet. mContext must be an
                                // Activity here, or the cast throws ClassCastException.
                                if (helper == null)
                                    helper = new ParentalGatewayHelper((Activity) mContext, new IHomeActivity() {
                                        // Every callback below except showFeed and showFeedShare
                                        // has an empty body, so if the helper invokes one of them
                                        // from this adapter, nothing happens.
                                        @Override
                                        public void showHome() {

                                        }

                                        @Override
                                        public void showFeed(InfoFeedsResponse.InfoFeed feed) {
                                            // Opens CbnWebView with the feed link under CBNWEBURL
                                            // and its title under Heading. CLEAR_TOP together with
                                            // SINGLE_TOP makes an existing CbnWebView in the task
                                            // receive the intent instead of a new one being
                                            // stacked.
                                            Intent intent = new Intent(mContext, CbnWebView.class);
                                            intent.putExtra("CBNWEBURL", feed.getLinkUrl());
                                            intent.putExtra("Heading", feed.getTitle());
                                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            mContext.startActivity(intent);

                                        }

                                        @Override
                                        public void showFeedShare(InfoFeedsResponse.InfoFeed feed) {
                                            // Sends plain text through the system chooser titled
                                            // Share Feed. A feed with title T, description D and
                                            // link L yields T, a blank line, D, a blank line, then
                                            // L.
                                            Intent shareIntent = new Intent();
                                            shareIntent.setAction(Intent.ACTION_SEND);
                                            shareIntent.setType("text/plain");
                                            shareIntent.putExtra(Intent.EXTRA_TEXT, feed.getTitle() + "\n\n" + feed.getDescription() + "\n\n" + feed.getLinkUrl());
                                            mContext.startActivity(Intent.createChooser(shareIntent, "Share Feed"));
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
                                        public void showSuggestSong() {

                                        }

                                        @Override
                                        public void showSongShare(Song song) {

                                        }

                                        @Override
                                        public void showContact() {

                                        }

                                        @Override
                                        public void showSignUp() {

                                        }

                                        @Override
                                        public void showLogin() {

                                        }

                                        @Override
                                        public void showForgotPassword() {

                                        }

                                        @Override
                                        public void showPrayer() {

                                        }

                                        @Override
                                        public void showKnowLove() {

                                        }

                                        @Override
                                        public void showImageUpload() {

                                        }

                                        @Override
                                        public void openAppStore() {

                                        }

                                        @Override
                                        public void vibrate() {

                                        }
                                    });
                                // Stores the tapped feed on the shared AppController instance
                                // before the dialog opens. The index is the row at tap time minus
                                // the two heading rows.
                                AppController.getInstance().setFeedRead(infoFeeds.get(viewHolder.getAdapterPosition() - 2));
                                // The dialog is shown with the current mContext, while the helper
                                // keeps the Activity it was built with.
                                helper.showFirstDialog(mContext);
                            } else {
                                // Not blocked, so the feed goes straight to the listener.
                                myListener.onReadClick(infoFeeds.get(viewHolder.getAdapterPosition() - 2));
                            }
                        }
                    });
                    // Null and empty image strings are treated alike and hide the image view.
                    // getItemViewType routes such feeds to CBN_FULL_DESC, so this branch sees an
                    // empty image only if the feed changed after its row was typed.
                    if (infoFeeds.get(pos).getImage() != null && infoFeeds.get(pos).getImage().length() > 0) {
                        holder.ivContent.setVisibility(View.VISIBLE);
                    } else {
                        holder.ivContent.setVisibility(View.GONE);
                    }

                    // Runs on every bind, so a recycled card's previous image request is replaced
                    // by this feed's image. fitCenter scales the image to fit inside the view.
                    GlideApp.with(mContext).load(infoFeeds.get(pos).getImage()).fitCenter().into(holder.ivContent);
                }

                break;

            // Full-image rows keep the same tap and menu handling as the other feed rows but bind
            // no text or colour.
            case CBN_FULL_IMAGE:
                if (viewHolder instanceof CBNFullImageViewHolder) {
                    CBNFullImageViewHolder holder = (CBNFullImageViewHolder) viewHolder;
                    holder.ivMore.setOnClickListener(view -> {
                        if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                        showMenu(view, infoFeeds.get(viewHolder.getAdapterPosition() - 2), viewHolder.getAdapterPosition());
                    });
                    holder.cvContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                            // Same gateway sequence as the image card; whichever path runs first
                            // creates helper.
                            if (AppController.isBlocked()) {
                                AppController.setFromFeed(true);
                                AppController.getInstance().isPassedFromGateway = false;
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
                                if (helper == null)
                                    helper = new ParentalGatewayHelper((Activity) mContext, new IHomeActivity() {
                                        @Override
                                        public void showHome() {

                                        }

                                        @Override
                                        public void showFeed(InfoFeedsResponse.InfoFeed feed) {
                                            Intent intent = new Intent(mContext, CbnWebView.class);
                                            intent.putExtra("CBNWEBURL", feed.getLinkUrl());
                                            intent.putExtra("Heading", feed.getTitle());
                                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            mContext.startActivity(intent);

                                        }

                                        @Override
                                        public void showFeedShare(InfoFeedsResponse.InfoFeed feed) {
                                            Intent shareIntent = new Intent();
                                            shareIntent.setAction(Intent.ACTION_SEND);
                                            shareIntent.setType("text/plain");
                                            shareIntent.putExtra(Intent.EXTRA_TEXT, feed.getTitle() + "\n\n" + feed.getDescription() + "\n\n" + feed.getLinkUrl());
                                            mContext.startActivity(Intent.createChooser(shareIntent, "Share Feed"));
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
                                        public void showSuggestSong() {

                                        }

                                        @Override
                                        public void showSongShare(Song song) {

                                        }

                                        @Override
                                        public void showContact() {

                                        }

                                        @Override
                                        public void showSignUp() {

                                        }

                                        @Override
                                        public void showLogin() {

                                        }

                                        @Override
                                        public void showForgotPassword() {

                                        }

                                        @Override
                                        public void showPrayer() {

                                        }

                                        @Override
                                        public void showKnowLove() {

                                        }

                                        @Override
                                        public void showImageUpload() {

                                        }

                                        @Override
                                        public void openAppStore() {

                                        }

                                        @Override
                                        public void vibrate() {

                                        }
                                    });
                                AppController.getInstance().setFeedRead(infoFeeds.get(viewHolder.getAdapterPosition() - 2));
                                helper.showFirstDialog(mContext);
                            } else {
                                myListener.onReadClick(infoFeeds.get(viewHolder.getAdapterPosition() - 2));
                            }
                        }
                    });

                    // Image for feed index position - 2, loaded without the fitCenter transform
                    // used by the image card.
                    GlideApp.with(mContext).load(infoFeeds.get(position - 2).getImage()).into(holder.ivContent);
                }

                break;

            // Text-only feed rows, used when the feed has no image. Colour cycling, text binding
            // and both click handlers match CBN_RES_CONTENT.
            case CBN_FULL_DESC:
                if (viewHolder instanceof CBNFullContentViewHolder) {
                    CBNFullContentViewHolder holder = (CBNFullContentViewHolder) viewHolder;
                    int pos = position - 2;
                    // Uses the same three-colour cycle on the feed index as CBN_RES_CONTENT, so
                    // image and text-only cards share one unbroken colour sequence down the list.
                    switch (pos % 3) {
                        case 0:
                            holder.cvContent.setCardBackgroundColor(mContext.getResources().getColor(R.color.feed_border_yellow));
                            break;
                        case 1:
                            holder.cvContent.setCardBackgroundColor(mContext.getResources().getColor(R.color.feed_border_pink));
                            break;
                        case 2:
                            holder.cvContent.setCardBackgroundColor(mContext.getResources().getColor(R.color.feed_border_green));
                            break;
                    }

                    // The overflow menu resolves its feed from the tap-time adapter position, as
                    // the image card does.
                    holder.ivMore.setOnClickListener(view -> {
                        if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                        showMenu(view, infoFeeds.get(viewHolder.getAdapterPosition() - 2), viewHolder.getAdapterPosition());

                    });
                    holder.tvContent.setText(infoFeeds.get(pos).getDescription());
                    holder.tvHeading.setText(infoFeeds.get(pos).getTitle());
                    holder.cvContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                            // Blocked taps repeat the gateway sequence of the other card types and
                            // share the same helper instance.
                            if (AppController.isBlocked()) {
                                AppController.setFromFeed(true);
                                AppController.getInstance().isPassedFromGateway = false;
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
                                if (helper == null)
                                    helper = new ParentalGatewayHelper((Activity) mContext, new IHomeActivity() {
                                        @Override
                                        public void showHome() {

                                        }

                                        @Override
                                        public void showFeed(InfoFeedsResponse.InfoFeed feed) {
                                            Intent intent = new Intent(mContext, CbnWebView.class);
                                            intent.putExtra("CBNWEBURL", feed.getLinkUrl());
                                            intent.putExtra("Heading", feed.getTitle());
                                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            mContext.startActivity(intent);

                                        }

                                        @Override
                                        public void showFeedShare(InfoFeedsResponse.InfoFeed feed) {
                                            Intent shareIntent = new Intent();
                                            shareIntent.setAction(Intent.ACTION_SEND);
                                            shareIntent.setType("text/plain");
                                            shareIntent.putExtra(Intent.EXTRA_TEXT, feed.getTitle() + "\n\n" + feed.getDescription() + "\n\n" + feed.getLinkUrl());
                                            mContext.startActivity(Intent.createChooser(shareIntent, "Share Feed"));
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
                                        public void showSuggestSong() {

                                        }

                                        @Override
                                        public void showSongShare(Song song) {

                                        }

                                        @Override
                                        public void showContact() {

                                        }

                                        @Override
                                        public void showSignUp() {

                                        }

                                        @Override
                                        public void showLogin() {

                                        }

                                        @Override
                                        public void showForgotPassword() {

                                        }

                                        @Override
                                        public void showPrayer() {

                                        }

                                        @Override
                                        public void showKnowLove() {

                                        }

                                        @Override
                                        public void showImageUpload() {

                                        }

                                        @Override
                                        public void openAppStore() {

                                        }

                                        @Override
                                        public void vibrate() {

                                        }
                                    });
                                // The feed is looked up again at tap time instead of reusing the
                                // bind-time pos.
                                AppController.getInstance().setFeedRead(infoFeeds.get(viewHolder.getAdapterPosition() - 2));
                                helper.showFirstDialog(mContext);
                            } else {
                                // Unblocked taps on text-only cards reach the listener just like
                                // taps on image cards.
                                myListener.onReadClick(infoFeeds.get(viewHolder.getAdapterPosition() - 2));
                            }
                        }
                    });

                }
                break;
        }
    }

    /**
     * Rows 0 and 1 are headings, and each later row is typed from its feed: a null or empty image
     * gives CBN_FULL_DESC, otherwise CBN_RES_CONTENT. For example, with the first feed having an
     * image and the second having none, position 2 gives CBN_RES_CONTENT and position 3 gives
     * CBN_FULL_DESC.
     */
    @Override
    public int getItemViewType(int position) {
        // This guard keeps the heading rows from indexing infoFeeds, where position - 2 would be
        // negative.
        if (position > 1) {
            if (infoFeeds.get(position - 2).getImage() == null || infoFeeds.get(position - 2).getImage().length() == 0) {
                return CBN_FULL_DESC;
            }
        }
        switch (position) {
            case 0:
                return PROFILE_HEADING;
            case 1:
                return CBN_RES_HEADING;
            default:
                return CBN_RES_CONTENT;
        }

    }

    /**
     * Function which remembers the scroll position of a recycled stations row
     */
    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {

        // Only stations rows are recorded. The position is read before super.onViewRecycled, and a
        // nested list without a layout manager records nothing.
        if (holder instanceof StationsViewHolder) {
            int pos = holder.getAdapterPosition();
            LinearLayoutManager layoutManager = (LinearLayoutManager) (((StationsViewHolder) holder).mRecyclerView).getLayoutManager();
            if (layoutManager != null) {
                // Returns RecyclerView.NO_POSITION when the nested list shows no items, and that
                // value is stored unchanged.
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                listPosition.put(pos, firstVisibleItem);
            }
        }

        super.onViewRecycled(holder);
    }

    /**
     * Function to get the item count of the adapter
     */
    @Override
    public int getItemCount() {
        // Two heading rows plus one per feed, so three feeds give 5 rows. An empty list gives a
        // single row, position 0, so the second heading is hidden as well.
        return infoFeeds.size() > 0 ? infoFeeds.size() + 2 : 1;
    }

    /**
     * Function containing viewholder for stations
     */
    private class StationsViewHolder extends RecyclerView.ViewHolder {
        /**
         * The nested list whose first visible item onViewRecycled records.
         */
        private RecyclerView mRecyclerView;

        StationsViewHolder(@NonNull View itemView) {
            super(itemView);
            mRecyclerView = itemView.findViewById(R.id.rv_stations);
        }
    }

    /**
     * Holds only the logout text, whose listener is set in the PROFILE_HEADING case.
     */
    private class ProfileHeadingViewHolder extends RecyclerView.ViewHolder {
        private TextView tvLogout;

        ProfileHeadingViewHolder(View itemView) {
            super(itemView);
            tvLogout = itemView.findViewById(R.id.tv_log_out);
        }
    }

    /**
     * Heading row with no views to bind.
     */
    private class CBNResHeadingViewHolder extends RecyclerView.ViewHolder {

        CBNResHeadingViewHolder(View itemView) {
            super(itemView);
        }
    }


    /**
     * Views of an image card: ivMore opens the overflow menu and cvContent is the tappable card
     * that gets the cycled colour.
     */
    private class CBNResContentViewHolder extends RecyclerView.ViewHolder {
        private TextView tvContent, tvHeading;
        private ImageView ivContent, ivMore;
        private CardView cvContent;

        CBNResContentViewHolder(@NonNull View itemView) {
            super(itemView);
            tvHeading = itemView.findViewById(R.id.tv_heading);
            ivContent = itemView.findViewById(R.id.iv_image);
            cvContent = itemView.findViewById(R.id.cv_content);
            tvContent = itemView.findViewById(R.id.tv_content);
            ivMore = itemView.findViewById(R.id.iv_more);
        }
    }

    /**
     * Text-only card with the same view ids as the image card but no image view.
     */
    private class CBNFullContentViewHolder extends RecyclerView.ViewHolder {
        private TextView tvContent, tvHeading;
        private ImageView ivMore;
        private CardView cvContent;

        CBNFullContentViewHolder(@NonNull View itemView) {
            super(itemView);
            tvHeading = itemView.findViewById(R.id.tv_heading);
            cvContent = itemView.findViewById(R.id.cv_content);
            tvContent = itemView.findViewById(R.id.tv_content);
            ivMore = itemView.findViewById(R.id.iv_more);
        }
    }

    /**
     * The tappable container here is a FrameLayout, not a CardView, and no background colour is
     * set on it.
     */
    private class CBNFullImageViewHolder extends RecyclerView.ViewHolder {
        private TextView tvContent;
        private ImageView ivContent, ivMore;
        private FrameLayout cvContent;

        CBNFullImageViewHolder(@NonNull View itemView) {
            super(itemView);
            ivContent = itemView.findViewById(R.id.iv_full_image);
            cvContent = itemView.findViewById(R.id.fl_content);
            ivMore = itemView.findViewById(R.id.iv_more);
            tvContent = itemView.findViewById(R.id.tv_content);
        }
    }

    /**
     * Opens the share/remove overflow menu for one feed, anchored at v. infoFeed and
     * adapterPosition are fixed when the menu opens, so a later choice acts on that feed even if
     * the list shifts while the menu is open.
     */
    private void showMenu(View v, final InfoFeedsResponse.InfoFeed infoFeed, final int adapterPosition) {
        // Themed with ProfileTheme on top of the constructor context, not mContext.
        ContextThemeWrapper ctx = new ContextThemeWrapper(context, R.style.ProfileTheme);
        PopupMenu popup = new PopupMenu(ctx, v, Gravity.START);
        // Force the popup to show menu icons through its internal helper
        try {
            Field[] fields = popup.getClass().getDeclaredFields();
            for (Field field : fields) {
                // Finds the field named mPopup declared on the runtime PopupMenu class, makes it
                // readable, then calls its public setForceShowIcon with true; the loop stops at
                // the first match.
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popup);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            // Any reflection failure, such as a missing field or method, is only printed, and the
            // popup still opens without forced icons.
            e.printStackTrace();
        }

        // Returns true for every item, so the click counts as handled even for ids not listed
        // below.
        popup.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.item_share:
                    // A blocked share goes through the gateway dialog. The share origin is set
                    // true and the other origin flags are set false, including the feed-read flag
                    // that a blocked card tap sets, so only the share origin stays marked.
                    if (AppController.isBlocked()) {
                        AppController.setFromFeedShare(true);
                        AppController.getInstance().isPassedFromGateway = false;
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
                        // Reuses the same lazily built helper as the card taps, creating it here
                        // if no tap has yet.
                        if (helper == null)
                            helper = new ParentalGatewayHelper((Activity) mContext, new IHomeActivity() {
                                @Override
                                public void showHome() {

                                }

                                @Override
                                public void showFeed(InfoFeedsResponse.InfoFeed feed) {
                                    Intent intent = new Intent(mContext, CbnWebView.class);
                                    intent.putExtra("CBNWEBURL", feed.getLinkUrl());
                                    intent.putExtra("Heading", feed.getTitle());
                                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    mContext.startActivity(intent);

                                }

                                @Override
                                public void showFeedShare(InfoFeedsResponse.InfoFeed feed) {
                                    Intent shareIntent = new Intent();
                                    shareIntent.setAction(Intent.ACTION_SEND);
                                    shareIntent.setType("text/plain");
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, feed.getTitle() + "\n\n" + feed.getDescription() + "\n\n" + feed.getLinkUrl());
                                    mContext.startActivity(Intent.createChooser(shareIntent, "Share Feed"));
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
                                public void showSuggestSong() {

                                }

                                @Override
                                public void showSongShare(Song song) {

                                }

                                @Override
                                public void showContact() {

                                }

                                @Override
                                public void showSignUp() {

                                }

                                @Override
                                public void showLogin() {

                                }

                                @Override
                                public void showForgotPassword() {

                                }

                                @Override
                                public void showPrayer() {

                                }

                                @Override
                                public void showKnowLove() {

                                }

                                @Override
                                public void showImageUpload() {

                                }

                                @Override
                                public void openAppStore() {

                                }

                                @Override
                                public void vibrate() {

                                }
                            });
                        // Stores the feed captured when the menu opened, not one looked up now.
                        AppController.getInstance().setFeedShare(infoFeed);
                        helper.showFirstDialog(mContext);
                    } else
                        myListener.onFeedShareClicked(infoFeed);

                    break;
                case R.id.item_remove:
                    // Logs the feed id under the feedcheck tag. Removal skips the gateway check
                    // whether or not the app is blocked.
                    Log.d("feedcheck", infoFeed.getId() + "{");
                    // The listener gets the full row, so code removing from infoFeeds needs index
                    // adapterPosition - 2, while RecyclerView's notifyItemRemoved takes the row as
                    // passed.
                    myListener.onFeedRemoveClicked(infoFeed, adapterPosition);
                    break;
            }
            return true;
        });

        // Replaces the START gravity passed to the constructor with START | BOTTOM.
        popup.setGravity(Gravity.START | Gravity.BOTTOM);

        MenuInflater inflater = popup.getMenuInflater();
        // Menu items come from profile_menu and are inflated before show() so the popup displays
        // them. The listener above matches their item_share and item_remove ids.
        inflater.inflate(R.menu.profile_menu, popup.getMenu());
        popup.show();
    }
}
