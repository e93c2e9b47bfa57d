/*
 * Profile screen that shows the signed-in user's name and avatar above a list of saved feed
 * articles, and lets the user log out, open, share or remove an article, and replace the avatar
 * with a cropped picture. onAttach builds the controller and an adapter over the shared infoFeeds
 * list. onCreateView then reads the stored name, loads the avatar from disk and asks the
 * controller for feeds. Results come back through the IProfileFragment callbacks: feedsFetched
 * asks for user details, which arrive in fetchedUserDetails. A tap on the avatar passes through
 * the parental gateway and a permission check to the cropper, whose result onActivityResult copies
 * into the per-user avatar file that the screen loads.
 */
package com.melmetor.cbnradio.views.profile;

import static android.app.Activity.RESULT_OK;
import static android.os.Environment.DIRECTORY_PICTURES;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.analytics.CBNFireBaseAnalytics;
import com.melmetor.cbnradio.analytics.EventNames;
import com.melmetor.cbnradio.components.CbnWebView;
import com.melmetor.cbnradio.helpers.AppController;
import com.melmetor.cbnradio.helpers.ParentalGatewayHelper;
import com.melmetor.cbnradio.helpers.PreferenceManager;
import com.melmetor.cbnradio.helpers.Utilities;
import com.melmetor.cbnradio.interfaces.IPlayerView;
import com.melmetor.cbnradio.models.InfoFeedsResponse;
import com.melmetor.cbnradio.models.ProfileModel;
import com.melmetor.cbnradio.models.Song;
import com.melmetor.cbnradio.views.BaseFragment;
import com.melmetor.cbnradio.views.home.IHomeActivity;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public class ProfileFragment extends BaseFragment implements ProfileAdapter.ProfileItemListener, IProfileFragment {

    /**
     * Ties the runtime permission request made in requestAppPermissions to its branch in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_WRITE_STORAGE_REQUEST_CODE = 98;

    /**
     * The same list object is handed to the adapter in onAttach, so it is refilled in place and
     * never reassigned.
     */
    private List<InfoFeedsResponse.InfoFeed> infoFeeds;
    private ProfileController profileController;
    private ProfileAdapter profileAdapter;
    private ImageView ivProfile;
    /**
     * Absolute path of the temp file made by createImageFile.
     */
    private String mCurrentPhotoPath;
    /**
     * Content URI for that temp file, built in onCreateView through the FileProvider authority; it
     * stays null if the file could not be created.
     */
    public Uri photoURI = null;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    RequestOptions profileImageOptions;
    private TextView tvUser;
    /**
     * Host activity cast in onAttach and cleared in onDetach; the view code calls hideKeyBoard and
     * loggedOut on it.
     */
    private IPlayerView mCallback;
    /**
     * Built lazily on the first avatar tap while the app is blocked, then reused on later taps.
     */
    private ParentalGatewayHelper helper;

    /**
     * Attaches an empty arguments bundle; the fragment reads no arguments.
     */
    public static ProfileFragment newInstance() {
        ProfileFragment profileFragment = new ProfileFragment();
        Bundle args = new Bundle();
        profileFragment.setArguments(args);
        return profileFragment;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so the detached fragment does not hold the activity.
        mCallback = null;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Controller and adapter are built here, before any view exists, so onCreateView can use
        // them right away.
        profileController = new ProfileController(this, context);
        infoFeeds = new ArrayList<>();
        profileAdapter = new ProfileAdapter(this, infoFeeds, context);
        try {
            // A host that does not implement IPlayerView fails here, at attach time, and the
            // exception text names the context.
            mCallback = (IPlayerView) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("MissingPermission")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Keeps this fragment instance, and so its fields, across configuration changes.
        setRetainInstance(true);
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        collapsingToolbarLayout = view.findViewById(R.id.collapsing_toolbar);
        tvUser = view.findViewById(R.id.tv_user_name);
        String user = PreferenceManager.getInstance(getActivity()).getProfileUserName();
        // Concatenating with "" turns a null stored name into the text "null" instead of throwing.
        tvUser.setText("" + user);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        ImageView ivBack = view.findViewById(R.id.iv_back);
        ivBack.setOnClickListener(v -> {
            // The back arrow hands off to the activity's own back handling.
            Objects.requireNonNull(getActivity()).onBackPressed();
        });
        // The layout manager toggles toolbar collapsing whenever items change or are removed, so
        // the header only collapses when the list is longer than the screen.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public void onItemsChanged(RecyclerView recyclerView) {
                super.onItemsChanged(recyclerView);
                // All items fit when the last completely visible position reaches the final index
                // and the first is at or before 0. Example: 3 items with positions 0 to 2 all
                // visible gives 2 >= 2 and 0 <= 0, so scrolling is turned off.
                if (findLastCompletelyVisibleItemPosition() >= (profileAdapter.getItemCount() - 1) && findFirstCompletelyVisibleItemPosition() <= 0) {
                    disableScroll();
                } else {
                    enableScroll();
                }
            }

            @Override
            public void onItemsRemoved(@NonNull RecyclerView recyclerView, int positionStart, int itemCount) {
                super.onItemsRemoved(recyclerView, positionStart, itemCount);
                if (findLastCompletelyVisibleItemPosition() >= (profileAdapter.getItemCount() - 1) && findFirstCompletelyVisibleItemPosition() <= 0) {
                    disableScroll();
                } else {
                    enableScroll();
                }
            }
        });
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(profileAdapter);
        ivProfile = view.findViewById(R.id.iv_profile);
        String imageUrl;
        // From API 29 the avatar sits in the app-specific external files folder; older versions
        // use the shared Pictures folder. createExternalFile writes to the same paths.
        if (Build.VERSION.SDK_INT >= 29) {

            // Expected path ends in cbn_sb_profile/cbn_sb_user_<user name>.jpg; for user name
            // "sam" that is cbn_sb_user_sam.jpg.
            imageUrl = getActivity().getExternalFilesDir(null) + "/cbn_sb_profile/cbn_sb_user_"
                    + PreferenceManager.getInstance(getContext()).getUserName() + ".jpg";
            File file = new File(getActivity().getExternalFilesDir(null), "cbn_sb_profile");
            // Only the folder is checked, not the file; a missing file inside it falls back to the
            // error placeholder.
            if (file.exists() && getActivity() != null) {
                // Caching is off and the signature is the current time, so a file rewritten under
                // the same name is read from disk again instead of coming from a cache.
                Glide.with(getActivity()).load(imageUrl)
                        .apply(RequestOptions.circleCropTransform()
                                .placeholder(R.drawable.ic_profile_place_holder)
                                .error(R.drawable.ic_profile_place_holder)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(true).signature(new ObjectKey(System.currentTimeMillis()))).into(ivProfile);
            }

        } else {

            imageUrl = Environment.getExternalStoragePublicDirectory(DIRECTORY_PICTURES)
                    + "/cbn_sb_profile/cbn_sb_user_" + PreferenceManager.getInstance(getContext()).getUserName() + ".jpg";
            File file = new File(Environment.getExternalStoragePublicDirectory(DIRECTORY_PICTURES), "cbn_sb_profile");
            if (file.exists() && getActivity() != null) {
                Glide.with(getActivity()).load(imageUrl)
                        .apply(RequestOptions.circleCropTransform()
                                .placeholder(R.drawable.ic_profile_place_holder)
                                .error(R.drawable.ic_profile_place_holder)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(true).signature(new ObjectKey(System.currentTimeMillis()))).into(ivProfile);
            }
        }


        // Closes any keyboard left open by the screen shown before this one.
        mCallback.hideKeyBoard();
        String userid = PreferenceManager.getInstance(getContext()).getUserId();
        // Starts the load chain: feeds first, then feedsFetched asks for user details.
        profileController.fetchFeeds(userid);
        File photoFile = null;
        try {
            // Makes an empty temp file on external storage each time the view is created; an
            // IOException is only printed and leaves photoURI null.
            photoFile = createImageFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (photoFile != null) {
            // The authority string must match the FileProvider declared for the app, or
            // getUriForFile throws.
            photoURI = FileProvider.getUriForFile(getActivity(),
                    "com.melmetor.superbook.radio.app.christian.music.android.fileprovider",
                    photoFile);
        }
        ivProfile.setOnClickListener(v -> {
            // Marks image upload as the pending action and clears every other flow flag in
            // AppController before any gateway runs.
            AppController.isPassedFromGateway = false;
            AppController.getInstance().setFromImageUpload(true);
            AppController.getInstance().setIsKnowLoveFragment(false);
            AppController.getInstance().setIsContactFragment(false);
            AppController.getInstance().setIsPrayerFragment(false);
            AppController.getInstance().setIsRegisterFragment(false);
            AppController.getInstance().setIsLoginFragment(false);
            AppController.getInstance().setIsForgotPasswordFragment(false);
            AppController.getInstance().setIsGetAppFragment(false);
            AppController.getInstance().setSbProjectFragment(false);
            AppController.getInstance().setIsPrivacyFragment(false);
            AppController.getInstance().setIsTermsFragment(false);
            AppController.getInstance().setFromRecentSongShare(false);
            AppController.getInstance().setFromSongShare(false);
            AppController.getInstance().setFromFeedShare(false);
            AppController.getInstance().setFromSuggestSong(false);
            AppController.getInstance().setFromFeed(false);

            // While blocked, the parental gateway dialog is shown first. Only its showImageUpload
            // callback does anything here: it goes on to the upload; the other callbacks are left
            // empty.
            if (AppController.isBlocked()) {
                if (helper == null) {
                    helper = new ParentalGatewayHelper(getActivity(), new IHomeActivity() {
                        @Override
                        public void showHome() {

                        }

                        @Override
                        public void showFeed(InfoFeedsResponse.InfoFeed feed) {

                        }

                        @Override
                        public void showFeedShare(InfoFeedsResponse.InfoFeed feed) {
                        }

                        @Override
                        public void showKnowLove() {

                        }

                        @Override
                        public void showSongShare(Song song) {

                        }

                        @Override
                        public void showContact() {

                        }

                        @Override
                        public void showSbProject() {

                        }

                        @Override
                        public void showSignUp() {
                        }

                        @Override
                        public void showLogin() {

                        }

                        @Override
                        public void showTerms() {
                        }

                        @Override
                        public void showPrivacy() {
                        }

                        @Override
                        public void showForgotPassword() {
                        }

                        @Override
                        public void showPrayer() {
                        }

                        @Override
                        public void showSuggestSong() {
                        }

                        @Override
                        public void showImageUpload() {
                            imageUploadGateway();

                        }

                        @Override
                        public void openAppStore() {
                        }

                        @Override
                        public void vibrate() {
                        }
                    });
                }
                helper.showFirstDialog(getActivity());
            } else {
                imageUploadGateway();
            }
        });
        String screenHome = getString(R.string.screen_Home);
        // Screen name is screen_sub_sec formatted with the Home and Profile titles. The same
        // string serves as tab bar, sub-section and default title.
        String screenTabbar = getString(R.string.screen_sub_sec, getString(R.string.screen_Home),
                getString(R.string.screen_ProfileScreen));
        String screenSubSec = screenTabbar;
        String titleDefault = screenTabbar;

        String titleName = getString(R.string.screen_ProfileScreen);

        updateScreenNameToAnalytics(titleName, screenHome, screenTabbar, screenSubSec, titleDefault);

        // Glide options with a time-based signature and a placeholder for errors, stored on the
        // fragment.
        profileImageOptions = new RequestOptions()
                .signature(new ObjectKey(System.currentTimeMillis()))
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .skipMemoryCache(false)
                .placeholder(R.drawable.ic_profile_place_holder)
                .error(R.drawable.ic_profile_place_holder);
        return view;
    }

    /**
     * Starts the cropper only when read, write and camera permissions are all granted. Otherwise
     * it asks for them and does nothing more, so the user has to tap again after granting. The
     * crop is fixed at 1:1, and its result comes back to this fragment's onActivityResult.
     */
    public void imageUploadGateway() {
        if (checkAppPermissions()) {
            if (getContext() != null) {
                CropImage
                        .activity()
                        .setAspectRatio(1, 1)
                        .start(getContext(), this);
            }
        } else {
            requestAppPermissions();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears any loader left showing, both when leaving and when returning to the screen.
        hideLoader();
    }

    @Override
    public void onResume() {
        super.onResume();
        hideLoader();
    }

    /**
     * createTempFile puts random digits between prefix and suffix, so each call makes a new file
     * such as cbn_sb_user_sam123.jpg. The prefix is always longer than the three characters the
     * method requires.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String imageFileName = "cbn_sb_user_" + PreferenceManager.getInstance(getActivity()).getUserName();
        File storageDir = new File(Environment.getExternalStorageDirectory(), "cbnsbprofile");

        // mkdirs result is ignored; if the folder cannot be made, createTempFile throws an
        // IOException to the caller.
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    @Override
    public void onLogoutClick() {
        if (getActivity() != null) {
            // Confirming calls clearFeeds on the controller; the negative button only dismisses
            // the dialog.
            new AlertDialog.Builder(getActivity())
                    .setTitle("Confirm Log Out")
                    .setMessage("Are you sure you want to Log Out?")
                    .setPositiveButton(R.string.profile_logout, (dialog, which) -> profileController.clearFeeds())
                    .setNegativeButton(android.R.string.no, (dialog, which) -> {
                    })
                    .show();
        }
    }

    @Override
    public void onReadClick(InfoFeedsResponse.InfoFeed infoFeed) {
        if (getActivity() != null) {
            try {
                Intent intent = new Intent(getActivity(), CbnWebView.class);
                intent.putExtra("CBNWEBURL", infoFeed.getLinkUrl());
                intent.putExtra("Heading", infoFeed.getTitle());
                // SINGLE_TOP with CLEAR_TOP reuses a web view already on top of the task instead
                // of stacking another.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // Shown when no activity can handle the intent.
                Toast.makeText(getContext(), "Invalid Url", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onFeedRemoveClicked(InfoFeedsResponse.InfoFeed infoFeed, int position) {
        // The adapter position is passed through unchanged; the controller's result arrives later
        // in feedRemoved.
        profileController.removeFeed(infoFeed, position);

    }

    @Override
    public void onFeedShareClicked(InfoFeedsResponse.InfoFeed infoFeed) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // Shared text is title, a blank line, description, a blank line, then the link.
        sendIntent.putExtra(Intent.EXTRA_TEXT, infoFeed.getTitle() + "\n\n" + infoFeed.getDescription() + "\n\n" + infoFeed.getLinkUrl());
        startActivity(Intent.createChooser(sendIntent, "Share Feed"));

        // After the chooser is launched, a Share event carrying the article link is logged under
        // the profile screen names.
        ArrayList<String> feedLinks = new ArrayList<>();
        feedLinks.add(infoFeed.getLinkUrl());
        String screenHome = getString(R.string.screen_Home);
        String screenTabbar = getString(R.string.screen_sub_sec, getString(R.string.screen_Home),
                getString(R.string.screen_ProfileScreen));
        String screenSubSec = screenTabbar;
        String titleDefault = screenTabbar;

        String titleName = getString(R.string.screen_ProfileScreen);

        CBNFireBaseAnalytics.updateScreenNameToAnalyticsNew(getActivity(), titleName, screenHome, screenTabbar, screenSubSec,
                titleDefault,
                "Title",
                EventNames.Share, feedLinks);

    }

    @Override
    public void feedsFetched(List<InfoFeedsResponse.InfoFeed> feeds) {
        // Refills the list the adapter already holds, then redraws all rows.
        infoFeeds.clear();
        infoFeeds.addAll(feeds);
        profileAdapter.notifyDataSetChanged();
        // User details are requested only after feeds arrive, so the name lookup always follows
        // the feed load.
        profileController.fetchUserDetails();
    }

    @Override
    public void feedRemoved(int position) {
        // Adapter positions run two ahead of infoFeeds indexes, so position 3 removes list index
        // 1.
        infoFeeds.remove(position - 2);
        if (infoFeeds.size() == 0) {
            // When the last article goes, two rows starting one before the removed position are
            // notified instead of one. Example: position 2 removes index 0, and rows 1 and 2 are
            // dropped.
            profileAdapter.notifyItemRangeRemoved(position - 1, 2);
        } else {
            profileAdapter.notifyItemRemoved(position);
        }
        if (getContext() != null) {
            Toast.makeText(getContext(), "The article has been removed from your Superbook profile page.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void feedsTableCleared() {
        // Logout clears the stored access token before the host is told via loggedOut.
        PreferenceManager.getInstance(getContext()).clearAccessToken();
        Toast.makeText(getActivity(), "You have successfully logged out of your account.", Toast.LENGTH_SHORT).show();
        mCallback.loggedOut();
        String uniqueIDUUID = UUID.randomUUID().toString();
        // A fresh random UUID goes with the not_logged_in status, so the logged-out session is not
        // tied to the previous identity.
        CBNFireBaseAnalytics.setUserPropertyLoginStatusAnalytics(getActivity(), "not_logged_in", uniqueIDUUID);
    }

    @Override
    public void fetchedUserDetails(ProfileModel profileModel) {
        // Any exception, including a null first or last name from the contact, is swallowed and
        // leaves the shown name as it was.
        try {
            //first name and lastname variables
            String firstName = "", lastName = "";

            //if contact object is not null
            if (profileModel.getContact() != null) {
                if (profileModel.getContact().getFirstName().length() > 0) {
                    firstName = profileModel.getContact().getFirstName();
                }
                if (profileModel.getContact().getLastName().length() > 0) {
                    lastName = profileModel.getContact().getLastName();
                }
            } else {
                //if a child login object is not null
                if (profileModel.getChildLogin() != null) {
                    firstName = profileModel.getChildLogin().getFirstName();
                    lastName = "";
                }
            }

            // The name is stored even when both parts are empty. With only a first name, the
            // formatted string keeps a trailing space, e.g. "ann ".
            PreferenceManager
                    .getInstance(getActivity())
                    .setProfileUserName(Utilities.capitalizeWords(
                            String.format("%s %s",
                                    firstName,
                                    lastName)));

            //check if at least one of them is not a blank string
            if (!firstName.equals("") || !lastName.equals("")) {
                // Only reached when at least one part is non-empty; otherwise the contact's
                // display name is used. If there is no contact at that point, the call throws and
                // the catch swallows it.
                tvUser.setText(Utilities.capitalizeWords(
                        String.format("%s %s",
                                firstName,
                                lastName)));
            } else {
                //else set their user name as display name
                tvUser.setText(Utilities.capitalizeWords(profileModel.getContact().getDisplayName()));
            }
        } catch (Exception e) {

        }
    }


    /**
     * The argument is ignored; the path is rebuilt from the user name exactly as in onCreateView,
     * with caching off so the newly written file shows.
     */
    private void updateProfileImage(String imageUrl) {
        String imageUrlNew;

        if (Build.VERSION.SDK_INT >= 29) {
            imageUrlNew = getActivity().getExternalFilesDir(null) + "/cbn_sb_profile/cbn_sb_user_"
                    + PreferenceManager.getInstance(getContext()).getUserName() + ".jpg";
            File file = new File(getActivity().getExternalFilesDir(null), "cbn_sb_profile");
            if (file.exists() && getActivity() != null) {
                Glide.with(getActivity()).load(imageUrlNew)
                        .apply(RequestOptions.circleCropTransform()
                                .placeholder(R.drawable.ic_profile_place_holder)
                                .error(R.drawable.ic_profile_place_holder)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(true).signature(new ObjectKey(System.currentTimeMillis())))
                        .into(ivProfile);
            }

        } else {
            imageUrlNew = Environment.getExternalStoragePublicDirectory(DIRECTORY_PICTURES)
                    + "/cbn_sb_profile/cbn_sb_user_"
                    + PreferenceManager.getInstance(getContext()).getUserName() + ".jpg";
            File file = new File(Environment.getExternalStoragePublicDirectory(DIRECTORY_PICTURES), "cbn_sb_profile");
            if (file.exists() && getActivity() != null) {
                Glide.with(getActivity()).load(imageUrlNew)
                        .apply(RequestOptions.circleCropTransform()
                                .placeholder(R.drawable.ic_profile_place_holder)
                                .error(R.drawable.ic_profile_place_holder)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(true).signature(new ObjectKey(System.currentTimeMillis())))
                        .into(ivProfile);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only cropper results are handled; other request codes fall through with no action.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            // A cancelled crop matches neither branch and is silently ignored.
            if (resultCode == RESULT_OK) {

                Uri resultUri = result.getUri();

                try {
                    //get the file from the uri
                    File initialFile = new File(Objects.requireNonNull(resultUri.getPath()));

                    //store it in the app's internal files folder
                    if (getContext() == null)
                        return;

                    // The internal copy keeps the cropped file's own name inside the app's private
                    // files folder.
                    File internalFile = new File(getContext().getFilesDir(),
                            initialFile.getName());

                    //get another object file to copy to external memory
                    File externalFile = createExternalFile();

                    // First copy, into internal storage. Its path is saved as the image path, a
                    // toast is shown and the avatar is reloaded.
                    try (InputStream in = new FileInputStream(initialFile)) {
                        //copy to internal files directory
                        try (OutputStream out = new FileOutputStream(internalFile)) {
                            // Transfer bytes from in to out
                            byte[] buf = new byte[1024];
                            int len;
                            // read returns -1 at end of file, so the loop stops there; a positive
                            // count is written in full chunks of at most 1024 bytes.
                            while ((len = in.read(buf)) > 0) {
                                out.write(buf, 0, len);
                            }
                            //set internal image path in preferences
                            PreferenceManager.getInstance(getContext()).setImagePath(internalFile.getPath());
                            //display a success toast
                            Toast.makeText(getContext(), "Profile image updated", Toast.LENGTH_SHORT).show();
                            //show loaded photo using glide
                            updateProfileImage(internalFile.getPath());
                        }
                    }

                    //get input and output streams
                    try (InputStream input = new FileInputStream(initialFile)) {
                        // Second copy, into the per-user external file that the avatar loaders
                        // read. A null from createExternalFile makes this constructor throw after
                        // the internal copy has already finished.
                        try (OutputStream output = new FileOutputStream(externalFile)) {
                            // Transfer bytes from in to out
                            byte[] buf = new byte[1024];
                            int len;
                            while ((len = input.read(buf)) > 0) {
                                output.write(buf, 0, len);
                            }
                            // Overwrites the stored image path, so after both copies succeed the
                            // preference holds the external path and a second toast is shown.
                            PreferenceManager.getInstance(getContext()).setImagePath(externalFile.getPath());
                            Toast.makeText(getContext(), "Profile image updated", Toast.LENGTH_SHORT).show();
                            updateProfileImage(internalFile.getPath());
                        }
                    }

                } catch (Exception ex) {
                    // Any failure in either copy is only printed; the user sees no message.
                    ex.printStackTrace();
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // Cropper errors get a toast; the previous avatar stays.
                Toast.makeText(getContext(), "Unable to set the selected image.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns the per-user avatar file, creating its folder if needed, or null when the folder
     * cannot be made. The returned file itself is not created here; the caller's output stream
     * does that.
     */
    File createExternalFile() {
        File file;
        if (Build.VERSION.SDK_INT >= 29) {
            file = new File(getActivity().getExternalFilesDir(null), "cbn_sb_profile");
            if (!file.exists()) {
                // The permission request is asynchronous and does not wait for an answer; mkdirs
                // runs right after it.
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                if (!file.mkdirs()) {
                    return null;
                }
            }

            // Builds .../cbn_sb_profile/cbn_sb_user_<user name>.jpg, the same path onCreateView
            // and updateProfileImage load.
            file = new File(file.getPath() + File.separator + "cbn_sb_user_" + PreferenceManager.getInstance(getActivity()).getUserName()
                    + ".jpg");
        } else {
            file = new File(Environment.getExternalStoragePublicDirectory(DIRECTORY_PICTURES), "cbn_sb_profile");
            if (!file.exists()) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                if (!file.mkdirs()) {
                    return null;
                }
            }
            file = new File(file.getPath() + File.separator + "cbn_sb_user_" + PreferenceManager.getInstance(getActivity()).getUserName()
                    + ".jpg");
        }
        return file;
    }

    private void enableScroll() {
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbarLayout.getLayoutParams();
        // SCROLL plus EXIT_UNTIL_COLLAPSED lets the toolbar collapse as the list scrolls;
        // setLayoutParams is needed so the new flags take effect.
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        collapsingToolbarLayout.setLayoutParams(params);
    }

    private void disableScroll() {
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbarLayout.getLayoutParams();
        // NO_SCROLL pins the toolbar open when every row already fits.
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL);
        collapsingToolbarLayout.setLayoutParams(params);
    }

    private Boolean checkAppPermissions() {
        // Upload needs all three permissions; evaluation stops at the first one missing.
        return hasReadPermissions() && hasWritePermissions() && hasCameraPermissions();
    }

    private void requestAppPermissions() {
        // CAMERA is first, so grantResults[0] in the result handler refers to camera access.
        String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        ActivityCompat.requestPermissions(getActivity(), permissions, REQUEST_WRITE_STORAGE_REQUEST_CODE);
    }


    private boolean hasReadPermissions() {
        // getActivity() must be non-null here, so these checks are only valid while attached.
        return (ContextCompat.checkSelfPermission(getActivity().getBaseContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);

    }

    private boolean hasWritePermissions() {
        return (ContextCompat.checkSelfPermission(getActivity().getBaseContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);

    }

    private boolean hasCameraPermissions() {
        return (ContextCompat.checkSelfPermission(getActivity().getBaseContext(),
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_WRITE_STORAGE_REQUEST_CODE: {
                // Only the first result, camera, decides the toast; storage results are not looked
                // at.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getActivity(), "Permission Granted", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "Permission Denied", Toast.LENGTH_SHORT).show();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // On denial the explanation dialog is shown only if camera is still not
                        // granted. Its OK action does nothing beyond closing.
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            showMessageOKCancel((dialog, which) -> {
                            });
                        }
                    }
                }
            }
            // Ends the storage case; other codes go to the superclass.
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    private void showMessageOKCancel(DialogInterface.OnClickListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setMessage("You need to grant access to Read External Storage")
                .setPositiveButton("OK", listener)
                .setNegativeButton("Cancel", null)
                .create();
        // Buttons exist only once the dialog is shown, so their colours are set in the show
        // listener and not before.
        dialog.setOnShowListener(shownDialog -> {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), android.R.color.holo_blue_light));
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getActivity(), android.R.color.holo_red_light));
        });

        dialog.show();
    }

    @Override
    public void onAlertDialogClickListener(boolean isClicked) {

    }

}
