/*
 * Binds App entries to rows that show headings, content text, an image and a get-app button,
 * reading directly from the list it was given. Tapping the button uses the row's adapter position
 * to pick a store page and records that position on AppController. It then either opens the store
 * or, when AppController.blocked is set, resets the destination flags and shows a
 * ParentalGatewayHelper dialog wired to the host activity. Every tap on a row or its button then
 * notifies the optional ItemListener.
 */
package com.melmetor.cbnradio.views.about;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.helpers.AppController;
import com.melmetor.cbnradio.helpers.CBNKeys;
import com.melmetor.cbnradio.helpers.ParentalGatewayHelper;
import com.melmetor.cbnradio.views.home.HomeActivity;
import com.melmetor.cbnradio.views.home.IHomeActivity;

import java.util.List;

public class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.ViewHolder> implements CBNKeys {

    /**
     * The caller's list object, not a copy; the caller's later additions appear after it calls a
     * notify method.
     */
    private List<App> appsList;
    private ItemListener myListener;
    /**
     * Created on the first blocked get-app tap and reused for later ones.
     */
    ParentalGatewayHelper helper;
    IHomeActivity iHomeActivity;
    private HomeActivity homeActivity;


    /**
     * Declared as an inner class so its click handler can reach the adapter's helper, activity
     * references and listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView tvHeading, tvSubHeading, tvContent;
        private ImageView img;
        private ImageButton ibGetApp;

        ViewHolder(View view) {
            super(view);
            tvHeading = view.findViewById(R.id.tv_heading);
            tvSubHeading = view.findViewById(R.id.tv_sub_heading);
            tvContent = view.findViewById(R.id.tv_content);
            ibGetApp = view.findViewById(R.id.image_button);
            img = view.findViewById(R.id.iv_image);

            // Both the whole row and the button route to onClick. Only the button id triggers the
            // store logic.
            view.setOnClickListener(this);
            ibGetApp.setOnClickListener(this);
        }


        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.image_button) {
                // getAdapterPosition returns NO_POSITION (-1) for a row that is not bound to a
                // position; then neither branch runs and only the listener is notified. Positions
                // 0 and 1 must match the order in which the entries were added to the list.
                if (getAdapterPosition() == 0) {
                    // Recorded before the blocked check, so the position is stored on both paths.
                    AppController.getInstance().setAppPosition(0);
                    // Reads the static field directly, whereas AboutFragment asks through
                    // isBlocked().
                    if (AppController.blocked) {
                        AppController.isPassedFromGateway = false;
                        // The get-app flag becomes the only destination flag set true, mirroring
                        // the fragment's link branches.
                        AppController.getInstance().setIsGetAppFragment(true);
                        AppController.getInstance().setIsKnowLoveFragment(false);
                        AppController.getInstance().setIsContactFragment(false);
                        AppController.getInstance().setIsPrayerFragment(false);
                        AppController.getInstance().setIsRegisterFragment(false);
                        AppController.getInstance().setIsLoginFragment(false);
                        AppController.getInstance().setIsForgotPasswordFragment(false);
                        AppController.getInstance().setSbProjectFragment(false);
                        AppController.getInstance().setIsPrivacyFragment(false);
                        AppController.getInstance().setIsTermsFragment(false);
                        AppController.getInstance().setFromRecentSongShare(false);
                        AppController.getInstance().setFromSongShare(false);
                        AppController.getInstance().setFromFeedShare(false);
                        AppController.getInstance().setFromSuggestSong(false);
                        AppController.getInstance().setFromImageUpload(false);
                        AppController.getInstance().setFromFeed(false);
                        if (helper == null)
                            helper = new ParentalGatewayHelper(homeActivity, iHomeActivity);
                        helper.showFirstDialog(view.getContext());
                    } else {
                        // A market: URI opens a store app; startActivity throws
                        // ActivityNotFoundException when nothing installed handles it.
                        String url = "market://details?id=YOUR_BIBLE_APP_ID";
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        view.getContext().startActivity(browserIntent);
                    }

                } else if (getAdapterPosition() == 1) {
                    // Same flow as position 0, differing only in the stored position and the store
                    // page.
                    AppController.getInstance().setAppPosition(1);
                    if (AppController.blocked) {
                        AppController.isPassedFromGateway = false;
                        AppController.getInstance().setIsGetAppFragment(true);
                        AppController.getInstance().setIsKnowLoveFragment(false);
                        AppController.getInstance().setIsContactFragment(false);
                        AppController.getInstance().setIsPrayerFragment(false);
                        AppController.getInstance().setIsRegisterFragment(false);
                        AppController.getInstance().setIsLoginFragment(false);
                        AppController.getInstance().setIsForgotPasswordFragment(false);
                        AppController.getInstance().setSbProjectFragment(false);
                        AppController.getInstance().setIsPrivacyFragment(false);
                        AppController.getInstance().setIsTermsFragment(false);
                        AppController.getInstance().setFromRecentSongShare(false);
                        AppController.getInstance().setFromSongShare(false);
                        AppController.getInstance().setFromFeedShare(false);
                        AppController.getInstance().setFromSuggestSong(false);
                        AppController.getInstance().setFromImageUpload(false);
                        AppController.getInstance().setFromFeed(false);
                        if (helper == null)
                            helper = new ParentalGatewayHelper(homeActivity, iHomeActivity);
                        helper.showFirstDialog(view.getContext());
                    } else {
                        // Store page for the second entry.
                        String url = "market://details?id=YOUR_TRIVIA_APP_ID";
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        view.getContext().startActivity(browserIntent);
                    }
                }

            }
            // Runs for row taps and button taps alike, after any store or gateway action has
            // started.
            if (myListener != null)
                myListener.onItemClick();
        }
    }


    /**
     * Keeps both activity references for the adapter's lifetime; they are used only when a blocked
     * tap builds the helper.
     */
    public AppsAdapter(List<App> appList, HomeActivity homeActivity, IHomeActivity iHomeActivity) {
        this.appsList = appList;
        this.homeActivity = homeActivity;
        this.iHomeActivity = iHomeActivity;
    }

    @Override
    public AppsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_cbn_app, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Indexes the shared list directly; the position comes from getItemCount, which reads the
        // same list.
        App app = appsList.get(position);
        holder.tvHeading.setText(app.getTvHeading());
        holder.tvSubHeading.setText(app.getTvSubHeading());
        holder.tvContent.setText(app.getContent());
        // Takes a drawable resource id, so App.getImg() must return a valid id or loading the
        // resource fails.
        holder.img.setImageResource(app.getImg());


    }

    @Override
    public int getItemCount() {
        // Reads the shared list's size on each call, so it reflects entries the fragment added
        // before its notify.
        return appsList.size();
    }

    /**
     * Optional click hook, null until setListener is called, which is why onClick checks it before
     * use.
     */
    public interface ItemListener {
        void onItemClick();
    }

    public void setListener(ItemListener myListener) {
        this.myListener = myListener;
    }
}
