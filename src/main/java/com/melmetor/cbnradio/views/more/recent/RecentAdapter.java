/*
 * Binds a list of played songs to rows that show title, artist, album and artwork, and opens a
 * share popup from each row's more button. The adapter holds the list object itself rather than a
 * copy, so the fragment changes it in place and then notifies the adapter. Artwork comes through
 * Glide: a row may try the song image and fall back to the station's 16x9 image, and a per-row
 * target lets a reused row cancel an older song request. A share goes straight to the listener, or
 * through a parental gateway dialog when AppController reports a block.
 */
package com.melmetor.cbnradio.views.more.recent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.helpers.AppController;
import com.melmetor.cbnradio.helpers.CBNKeys;
import com.melmetor.cbnradio.helpers.GlideApp;
import com.melmetor.cbnradio.helpers.ParentalGatewayHelper;
import com.melmetor.cbnradio.helpers.PreferenceManager;
import com.melmetor.cbnradio.models.InfoFeedsResponse;
import com.melmetor.cbnradio.models.Song;
import com.melmetor.cbnradio.models.Station;
import com.melmetor.cbnradio.views.home.IHomeActivity;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class RecentAdapter extends RecyclerView.Adapter<RecentAdapter.ViewHolder> implements CBNKeys {

    /**
     * Receives share taps when no block is active; setListener can swap it after construction.
     */
    private ItemListener myListener;
    /**
     * Held by reference: the fragment clears and refills this same list and then calls
     * notifyDataSetChanged, so rows read its current contents.
     */
    private List<Song> songs;
    /**
     * Wraps the activity so the lazily built gateway helper can reach it without this adapter
     * holding it strongly.
     */
    private WeakReference weakReference;
    private Context context;
    private Station station;
    /**
     * Built on the first blocked share and reused for every later blocked share from this adapter.
     */
    private ParentalGatewayHelper helper;

    /**
     * The fragment passes the same activity as both activity and context; context drives Glide,
     * resource lookups, the popup theme and the share intent, while the activity is kept only
     * weakly.
     */
    RecentAdapter(Activity activity, List<Song> songs, ItemListener listener, Context context, Station station) {
        this.songs = songs;
        this.weakReference = new WeakReference<>(activity);
        this.myListener = listener;
        this.context = context;
        this.station = station;
    }

    public void setListener(ItemListener listener) {
        this.myListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // attachToRoot is false because the RecyclerView adds the row to itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recent_songs, parent, false));
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // Title, artist and album are set on every bind, so a reused row does not keep text from
        // its previous song.
        Song song = songs.get(position);
        holder.tvSong.setText(song.getTitle());
        holder.tvArtist.setText(song.getArtist());
        holder.tvAlbum.setText(song.getAlbum());

        holder.ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position when the click happens, not the one captured at bind time,
                // because rows can shift after binding while the listener stays attached. A row
                // waiting for relayout has no position yet, and the tap is ignored.
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION)
                    showMenu(v, songs.get(adapterPosition));
            }
        });

        // Song artwork is tried only when the image URL ends in one of the image suffix strings,
        // or whenever a logged-in response exists. Anything else gets the station artwork.
        // getImage() must not be null here. A reused row first cancels the song image it was
        // loading for its earlier song.
        GlideApp.with(context).clear(holder.songTarget);
        if (song.getImage().endsWith(context.getString(R.string.jpg)) || song.getImage().endsWith(context.getString(R.string.png)) || song.getImage().endsWith(context.getString(R.string.jpeg)) || PreferenceManager.getInstance(context).getLoggedInResponse() != null) {

            // The returned target is kept on the holder so that the next bind of this row, or the
            // news rule below, can cancel it through clear.
            holder.songTarget = GlideApp.with(context)
                    .asBitmap()
                    .load(song.getImage())
                    .placeholder(R.drawable.ic_song_place_holder_radio)
                    .centerCrop()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            // small images fall back to the station artwork
                            if (resource.getHeight() >= 200 && resource.getWidth() >= 200)
                                holder.image.setImageBitmap(resource);
                            else
                                GlideApp.with(context)
                                        .load(station.getStation16x9Image())
                                        .placeholder(R.drawable.ic_song_place_holder_radio)
                                        .centerCrop()
                                        .into(holder.image);
                        }
                    });
        } else {
            // No custom target is used here, so Glide binds the request to the ImageView, and a
            // later load into the same view replaces it.
            GlideApp.with(context)
                    .load(station.getStation16x9Image())
                    .placeholder(R.drawable.ic_song_place_holder_radio)
                    .centerCrop()
                    .into(holder.image);
        }

        // For a logged-in user whose last selected station is "news", the song-image request above
        // is cancelled and the station artwork is loaded for this row.
        if (PreferenceManager.getInstance(context).getLoggedInResponse() != null && PreferenceManager.getInstance(context).getLastSelectedStationId().equalsIgnoreCase("news")) {
            GlideApp.with(context).clear(holder.songTarget);
            GlideApp.with(context)
                    .load(station.getStation16x9Image())
                    .placeholder(R.drawable.ic_song_place_holder_radio)
                    .centerCrop()
                    .into(holder.image);
        }
    }

    /**
     * Builds a themed popup anchored to the tapped more icon, tries to turn on its item icons, and
     * routes the share item; the song was picked from the current list position when the icon was
     * tapped.
     */
    private void showMenu(View v, Song song) {
        //creating a popup menu
        ContextThemeWrapper ctw = new ContextThemeWrapper(this.context, R.style.RecentTheme);
        // The ContextThemeWrapper gives the popup the RecentTheme style instead of the host's own
        // theme.
        PopupMenu popup = new PopupMenu(ctw, v, Gravity.END);

        // force the popup menu to show its item icons
        try {
            // Finds the private mPopup field of the support PopupMenu by name and calls
            // setForceShowIcon(true) on the object it holds; the loop stops at the first match.
            Field[] fields = popup.getClass().getDeclaredFields();
            for (Field field : fields) {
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
            // Any reflection failure, such as a missing field or method, is only logged, and the
            // menu still opens without forced icons.
            e.printStackTrace();
        }

        //adding click listener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Only the share item is handled, but every item is reported as consumed because
                // true is returned in all cases.
                if (item.getItemId() == R.id.item_share) {

                    // When a block is active, the recent-song-share origin flag is set and every
                    // other origin flag touched here is cleared before the gateway dialog opens.
                    if (AppController.isBlocked()) {
                        AppController.setFromRecentSongShare(true);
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
                        AppController.getInstance().setFromSongShare(false);
                        AppController.getInstance().setFromFeedShare(false);
                        AppController.getInstance().setFromImageUpload(false);
                        AppController.getInstance().setFromFeed(false);

                        // Of the callbacks given to the helper, only showSongShare does anything;
                        // the rest are empty.
                        if (helper == null) {
                            helper = new ParentalGatewayHelper(weakReference, new IHomeActivity() {
                                @Override
                                public void showHome() {
                                }

                                @Override
                                public void showContact() {

                                }

                                @Override
                                public void showKnowLove() {

                                }

                                @Override
                                public void showPrayer() {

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
                                public void openAppStore() {

                                }

                                @Override
                                public void showSbProject() {

                                }

                                @Override
                                public void showTerms() {

                                }

                                @Override
                                public void showPrivacy() {

                                }

                                @Override
                                public void showSuggestSong() {

                                }

                                @Override
                                public void showFeed(InfoFeedsResponse.InfoFeed infoFeed) {

                                }

                                @Override
                                public void showFeedShare(InfoFeedsResponse.InfoFeed infoFeed) {

                                }

                                @Override
                                public void showSongShare(Song song) {

                                    // This builds the same plain-text share chooser as the
                                    // fragment's onShareClick, but starts it from the adapter's
                                    // context and logs no analytics event.
                                    Intent shareIntent = new Intent();
                                    shareIntent.setAction(Intent.ACTION_SEND);
                                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Here\u2019s some Great Music for you");

                                    shareIntent.setType("text/plain");
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, "I’m listening to " + song.getTitle() + " by " + song.getArtist() + " on Superbook Radio! \n\nListen to more great Christian music on the Superbook Radio app:  \nhttps://www.kids-radio.example/free-kids-radio-app");
                                    context.startActivity(Intent.createChooser(shareIntent, "Share Song"));
                                }

                                @Override
                                public void showImageUpload() {

                                }

                                @Override
                                public void vibrate() {

                                }
                            });
                        }

                        // The song is stored on AppController before the dialog opens.
                        AppController.getInstance().setSongShare(song);
                        helper.showFirstDialog(context);
                    } else {
                        // With no block, the listener (the fragment) shares at once and logs the
                        // analytics event.
                        myListener.onShareClick(song);
                    }
                }
                return true;
            }
        });
        //displaying the popup
        popup.setGravity(Gravity.TOP | Gravity.END);
        // The menu is inflated after the click listener is attached; both only need to happen
        // before show.
        popup.getMenuInflater().inflate(R.menu.recent_menu_radio, popup.getMenu());
        popup.show();
    }

    @SuppressWarnings("WeakerAccess")
    public class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView image;
        private final TextView tvSong;
        private final TextView tvArtist;
        private final ImageView ivMore;
        private final TextView tvAlbum;
        public Song item;
        /**
         * The target of this row's song-image request; it stays null until a bind takes the
         * song-artwork path.
         */
        private SimpleTarget<Bitmap> songTarget;

        /**
         * The views are looked up once per holder, so each bind only sets their content.
         */
        ViewHolder(View view) {
            super(view);

            image = view.findViewById(R.id.iv_song);
            tvSong = view.findViewById(R.id.tv_song);
            tvAlbum = view.findViewById(R.id.tv_album);
            tvArtist = view.findViewById(R.id.tv_artist);
            ivMore = view.findViewById(R.id.iv_more);
        }
    }

    /**
     * Callback for the share action when no block is active.
     */
    public interface ItemListener {
        void onShareClick(Song song);
    }
}
