/*
 * Shows an about screen with two tabs: a web-content panel and a list of two apps. Taps on its
 * links open pages in an external app. Radio buttons swap which panel is visible. The apps list is
 * built locally into appList, which the adapter holds by reference, so prepareAppData only needs
 * to add entries and notify. Each link tap first rewrites a set of destination flags on the
 * AppController singleton. It then either starts the browser directly or, when isBlocked() is
 * true, hands off to a ParentalGatewayHelper whose callback object opens the matching page. The
 * host activity must implement IPlayerView, HomeActivity and IHomeActivity.
 */
package com.melmetor.cbnradio.views.about;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.helpers.AppController;
import com.melmetor.cbnradio.helpers.ParentalGatewayHelper;
import com.melmetor.cbnradio.interfaces.IPlayerView;
import com.melmetor.cbnradio.models.InfoFeedsResponse;
import com.melmetor.cbnradio.models.Song;
import com.melmetor.cbnradio.views.BaseFragment;
import com.melmetor.cbnradio.views.home.HomeActivity;
import com.melmetor.cbnradio.views.home.IHomeActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own click listener, checked-change listener and adapter item listener, so each
 * handler below tells its sources apart by view id.
 */
public class AboutFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, AppsAdapter.ItemListener {

    private RecyclerView rvApps;
    private FrameLayout flCBNApps;
    /**
     * Backing list that mAdapter holds as the same object rather than a copy. Additions made here
     * are seen by the adapter once a notify call follows.
     */
    private List<App> appList = new ArrayList<>();
    private AppsAdapter mAdapter;
    private FrameLayout flWebContent;
    /**
     * Host activity cast in onAttach; used here only to open the navigation drawer.
     */
    private IPlayerView mCallback;
    /**
     * Created on the first blocked link tap and then reused, so the callback object built on that
     * first tap serves every later blocked tap in any of the three branches.
     */
    private ParentalGatewayHelper helper;
    ImageView ivMenu;
    /**
     * Set by onCheckedChanged to record the last selected tab. It starts true, matching the apps
     * panel being hidden in onCreateView.
     */
    boolean aboutShowing = true;
    boolean isPrivacyVisible;
    boolean isTermsVisible;
    /**
     * Icons for the apps list, indexed in the same order prepareAppData adds its entries.
     */
    private int[] appIcons = {
            R.drawable.apps_bible_icon,
            R.drawable.apps_trivia_icon
    };

    /**
     * Attaches an empty arguments bundle; nothing in this class reads it back.
     */
    public static AboutFragment newInstance() {

        AboutFragment fragment = new AboutFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails early with a ClassCastException when the host does not implement IPlayerView, so
        // mCallback is set before any click can reach onClick.
        try {
            mCallback = (IPlayerView) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps appList and helper alive across configuration changes. That is
        // why onCreateView clears the list before refilling it.
        setRetainInstance(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setRetainInstance(true);
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        ivMenu = view.findViewById(R.id.iv_menu);
        flWebContent = view.findViewById(R.id.fl_web_content);
        rvApps = view.findViewById(R.id.rv_cbn_apps);
        RadioButton rbAbout = view.findViewById(R.id.rb_about);
        RadioButton rbApps = view.findViewById(R.id.rb_apps);
        flCBNApps = view.findViewById(R.id.fl_cbn_apps);
        TextView tvPrivacy = view.findViewById(R.id.tv_privacy);
        TextView tvTerms = view.findViewById(R.id.tv_terms);
        TextView tvSbProject = view.findViewById(R.id.tv_sb_project);
        tvPrivacy.setOnClickListener(this);
        tvTerms.setOnClickListener(this);
        tvSbProject.setOnClickListener(this);
        ivMenu.setOnClickListener(this);
        rbAbout.setOnCheckedChangeListener(this);
        rbApps.setOnCheckedChangeListener(this);
        // The apps panel starts hidden, so the about content is what shows first.
        flCBNApps.setVisibility(View.GONE);
        // Reports the same screen-name string in all five analytics arguments.
        updateScreenNameToAnalytics(getString(R.string.screen_About),
                getString(R.string.screen_About), getString(R.string.screen_About),
                getString(R.string.screen_About), getString(R.string.screen_About));


        // Casts the host activity to both types, which throws if the host is not a HomeActivity
        // that also implements IHomeActivity. The adapter receives appList itself, so filling the
        // list afterwards is enough.
        mAdapter = new AppsAdapter(appList, ((HomeActivity) getActivity()),(IHomeActivity) getActivity());
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        rvApps.setLayoutManager(mLayoutManager);
        rvApps.setItemAnimator(new DefaultItemAnimator());
        rvApps.setAdapter(mAdapter);
        // Because the instance is retained, appList survives view recreation. Without this clear,
        // a second onCreateView would append both entries again and show four rows instead of two.
        appList.clear();
        prepareAppData();
        return view;
    }

    @Override
    public void onClick(View view) {
        // Each branch handles one tappable view; any other id falls through and nothing happens.
        if (view.getId() == R.id.iv_menu) {
            mCallback.openDrawer();
        } else if (view.getId() == R.id.tv_sb_project) {
            // Marks the project page as requested by setting its flag true and every other
            // destination flag listed to false. This ensures no flag left over from an earlier tap
            // stays set.
            AppController.isPassedFromGateway = false;
            AppController.getInstance().setSbProjectFragment(true);
            AppController.getInstance().setIsKnowLoveFragment(false);
            AppController.getInstance().setIsContactFragment(false);
            AppController.getInstance().setIsPrayerFragment(false);
            AppController.getInstance().setIsRegisterFragment(false);
            AppController.getInstance().setIsLoginFragment(false);
            AppController.getInstance().setIsForgotPasswordFragment(false);
            AppController.getInstance().setIsGetAppFragment(false);
            AppController.getInstance().setIsPrivacyFragment(false);
            AppController.getInstance().setIsTermsFragment(false);
            AppController.getInstance().setFromRecentSongShare(false);
            AppController.getInstance().setFromSongShare(false);
            AppController.getInstance().setFromFeedShare(false);
            AppController.getInstance().setFromSuggestSong(false);
            AppController.getInstance().setFromImageUpload(false);
            AppController.getInstance().setFromFeed(false);
            // getActivity() is null once the fragment is detached. The tap is then dropped,
            // although the flags above have already been changed.
            if(getActivity() != null) {
                // When blocked, the page opens only through the gateway dialog; otherwise the
                // browser intent starts immediately.
                if (AppController.getInstance().isBlocked()) {


                    // Built only when no helper exists yet. If a privacy or terms tap created it
                    // first, that earlier callback object is reused here; the three branches pass
                    // callbacks that behave the same.
                    if (helper == null)
                        helper = new ParentalGatewayHelper(getActivity(), new IHomeActivity() {
                            @Override
                            public void showHome() {

                            }

                            @Override
                            public void showKnowLove() {

                            }

                            @Override
                            public void showContact() {

                            }

                            @Override
                            public void showFeed(InfoFeedsResponse.InfoFeed infoFeed) {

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
                            public void showSbProject() {
                                // ACTION_VIEW with an http(s) URI lets the system choose a
                                // browser; startActivity throws ActivityNotFoundException when no
                                // installed app handles it.
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.project-site.example"));
                                startActivity(browserIntent);
                            }

                            @Override
                            public void showPrivacy() {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://legal.app-site.example/privacypolicy"));
                                startActivity(browserIntent);
                            }

                            @Override
                            public void showTerms() {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://legal.app-site.example/termsofuse"));
                                startActivity(browserIntent);
                            }

                            @Override
                            public void vibrate() {

                            }

                            @Override
                            public void openAppStore() {

                            }

                            @Override
                            public void showSongShare(Song song) {

                            }

                            @Override
                            public void showFeedShare(InfoFeedsResponse.InfoFeed infoFeed) {

                            }

                            @Override
                            public void showSuggestSong() {

                            }

                            @Override
                            public void showImageUpload() {

                            }
                        });
                    // Shows the gateway dialog in the current activity. Which callback runs
                    // afterwards is decided inside the helper.
                    helper.showFirstDialog(getActivity());
                } else {
                    // Unblocked path: opens the project page with no dialog.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.project-site.example"));
                    startActivity(browserIntent);
                }
            }
        } else if (view.getId() == R.id.tv_privacy) {
            // Same flag reset as the project branch, with the privacy flag as the only one set
            // true.
            AppController.isPassedFromGateway = false;
            AppController.getInstance().setIsPrivacyFragment(true);
            AppController.getInstance().setIsKnowLoveFragment(false);
            AppController.getInstance().setIsContactFragment(false);
            AppController.getInstance().setIsPrayerFragment(false);
            AppController.getInstance().setIsRegisterFragment(false);
            AppController.getInstance().setIsLoginFragment(false);
            AppController.getInstance().setIsForgotPasswordFragment(false);
            AppController.getInstance().setIsGetAppFragment(false);
            AppController.getInstance().setSbProjectFragment(false);
            AppController.getInstance().setIsTermsFragment(false);
            AppController.getInstance().setFromRecentSongShare(false);
            AppController.getInstance().setFromSongShare(false);
            AppController.getInstance().setFromFeedShare(false);
            AppController.getInstance().setFromSuggestSong(false);
            AppController.getInstance().setFromImageUpload(false);
            AppController.getInstance().setFromFeed(false);
            // Null while detached; the flags are already updated either way.
            if(getActivity() != null) {
                if (AppController.getInstance().isBlocked()) {


                    // Reuses a helper created by any earlier blocked tap; a new one is built only
                    // on the first.
                    if (helper == null)
                        helper = new ParentalGatewayHelper(getActivity(), new IHomeActivity() {
                            @Override
                            public void showHome() {

                            }

                            @Override
                            public void showKnowLove() {

                            }

                            @Override
                            public void showContact() {

                            }

                            @Override
                            public void showFeed(InfoFeedsResponse.InfoFeed infoFeed) {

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
                            public void showSbProject() {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.project-site.example"));
                                startActivity(browserIntent);
                            }

                            @Override
                            public void showPrivacy() {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://legal.app-site.example/privacypolicy"));
                                startActivity(browserIntent);
                            }

                            @Override
                            public void showTerms() {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://legal.app-site.example/termsofuse"));
                                startActivity(browserIntent);
                            }

                            @Override
                            public void vibrate() {

                            }

                            @Override
                            public void openAppStore() {

                            }

                            @Override
                            public void showSongShare(Song song) {

                            }

                            @Override
                            public void showFeedShare(InfoFeedsResponse.InfoFeed infoFeed) {

                            }

                            @Override
                            public void showSuggestSong() {

                            }

                            @Override
                            public void showImageUpload() {

                            }
                        });
                    // Gateway dialog; page selection happens after it inside the helper.
                    helper.showFirstDialog(getActivity());
                } else {
                    // Unblocked path: opens the privacy page directly.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://legal.app-site.example/privacypolicy"));
                    startActivity(browserIntent);
                }
            }
        } else if (view.getId() == R.id.tv_terms) {
            // Same flag reset again, this time with the terms flag as the only one set true.
            AppController.isPassedFromGateway = false;
            AppController.getInstance().setIsTermsFragment(true);
            AppController.getInstance().setIsKnowLoveFragment(false);
            AppController.getInstance().setIsContactFragment(false);
            AppController.getInstance().setIsPrayerFragment(false);
            AppController.getInstance().setIsRegisterFragment(false);
            AppController.getInstance().setIsLoginFragment(false);
            AppController.getInstance().setIsForgotPasswordFragment(false);
            AppController.getInstance().setIsPrivacyFragment(false);
            AppController.getInstance().setSbProjectFragment(false);
            AppController.getInstance().setIsGetAppFragment(false);
            AppController.getInstance().setFromRecentSongShare(false);
            AppController.getInstance().setFromSongShare(false);
            AppController.getInstance().setFromFeedShare(false);
            AppController.getInstance().setFromSuggestSong(false);
            AppController.getInstance().setFromImageUpload(false);
            AppController.getInstance().setFromFeed(false);
            if(getActivity() != null) {
                if (AppController.getInstance().isBlocked()) {


                    // Lazy creation shared with the other two branches through the helper field.
                    if (helper == null)
                        helper = new ParentalGatewayHelper(getActivity(), new IHomeActivity() {
                            @Override
                            public void showHome() {

                            }

                            @Override
                            public void showKnowLove() {

                            }

                            @Override
                            public void showContact() {

                            }

                            @Override
                            public void showFeed(InfoFeedsResponse.InfoFeed infoFeed) {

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
                            public void showSbProject() {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.project-site.example"));
                                startActivity(browserIntent);
                            }

                            @Override
                            public void showPrivacy() {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://legal.app-site.example/privacypolicy"));
                                startActivity(browserIntent);
                            }

                            @Override
                            public void showTerms() {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://legal.app-site.example/termsofuse"));
                                startActivity(browserIntent);
                            }

                            @Override
                            public void vibrate() {

                            }

                            @Override
                            public void openAppStore() {

                            }

                            @Override
                            public void showSongShare(Song song) {

                            }

                            @Override
                            public void showFeedShare(InfoFeedsResponse.InfoFeed infoFeed) {

                            }

                            @Override
                            public void showSuggestSong() {

                            }

                            @Override
                            public void showImageUpload() {

                            }
                        });
                    // Gateway dialog for the terms request.
                    helper.showFirstDialog(getActivity());
                } else {
                    // Unblocked path: opens the terms page directly.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://legal.app-site.example/termsofuse"));
                    startActivity(browserIntent);
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // A radio button reports both being checked and being unchecked. Acting only on the
        // checked call makes each tab switch run once instead of twice.
        if (isChecked) {
            // Resets the menu icon on every tab change, whichever tab was chosen.
            ivMenu.setImageResource(R.drawable.bg_menu_button);

            // About tab: web panel shown, apps panel hidden.
            if (compoundButton.getId() == R.id.rb_about) {
                flWebContent.setVisibility(View.VISIBLE);
                flCBNApps.setVisibility(View.GONE);
                aboutShowing = true;
            } else if (compoundButton.getId() == R.id.rb_apps) {

                // Apps tab: the reverse, showing the RecyclerView container.
                flWebContent.setVisibility(View.GONE);
                flCBNApps.setVisibility(View.VISIBLE);
                aboutShowing = false;

            }
        }
    }

    /**
     * Required by AppsAdapter.ItemListener; does nothing here.
     */
    @Override
    public void onItemClick() {

    }

    /**
     * Empty handler; a dialog button choice has no effect on this screen.
     */
    @Override
    public void onAlertDialogClickListener(boolean appStoreClicked) {

    }


    /**
     * Fills the list shown in the apps tab.
     */
    private void prepareAppData() {

        // Order matters. AppsAdapter maps adapter positions 0 and 1 to two fixed store pages, so
        // reordering these entries changes which page each row's button opens.
        App a = new App("Superbook Kid’s Bible", "Experience an Interactive Bible like no other.",
                "A media-rich experience that helps bring the Bible to life with videos and images from the Emmy nominated Superbook animation series as well as engaging interactive games.", appIcons[0]);
        appList.add(a);

        a = new App("Superbook Bible Trivia App", "Bible trivia fun for the entire family!",
                "A great way to have a blast while learning about the Bible. Gizmo, SUPERBOOK'S lovable robot, will be your host as you encounter a wide array of highly engaging questions and answers about the Bible. Loaded with interactive content, this app will bring God's Word to life for the entire family - in a lively and entertaining way.", appIcons[1]);
        appList.add(a);


        // The adapter was attached while the list was still empty. This call tells the
        // RecyclerView that the two items now exist.
        mAdapter.notifyDataSetChanged();
    }

}
