/*
 * A sign-up screen that collects names, a username, an email, a password with its confirmation, a
 * birth date, a country, a gender and an agreement tick, then asks a controller to register the
 * user. Every text edit, tick change or gender change runs nullCheck. nullCheck enables the send
 * button only when all fields are filled, and it clears each field's error once that field's rule
 * passes. Tapping send sets an error on every field that fails, and calls register only when every
 * rule passes and the box is ticked. The controllers answer through userRegistered, onError and
 * countryFetched, and each of these updates the screen. The host activity must implement
 * IPlayerView, because onAttach casts the context to it.
 */
package com.melmetor.cbnradio.views.profile.create;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentManager;

import br.com.simplepass.loading_button_lib.customViews.CircularProgressButton;

import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.analytics.CBNFireBaseAnalytics;
import com.melmetor.cbnradio.analytics.EventNames;
import com.melmetor.cbnradio.analytics.EventValues;
import com.melmetor.cbnradio.helpers.AppController;
import com.melmetor.cbnradio.helpers.ParentalGatewayHelper;
import com.melmetor.cbnradio.helpers.Utilities;
import com.melmetor.cbnradio.interfaces.IPlayerView;
import com.melmetor.cbnradio.models.InfoFeedsResponse;
import com.melmetor.cbnradio.models.RegisteredUser;
import com.melmetor.cbnradio.models.Song;
import com.melmetor.cbnradio.views.BaseFragment;
import com.melmetor.cbnradio.views.home.IHomeActivity;
import com.google.android.material.textfield.TextInputLayout;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Serves as its own listener for clicks, text changes and gender changes, and as the callback
 * target that both controllers are given in onAttach.
 */
public class CreateProfileFragment extends BaseFragment implements View.OnClickListener, TextWatcher, ICreateProfileFragment, RadioGroup.OnCheckedChangeListener {

    private EditText etFirstName,etLastName,etUserName,etEmail,etPassword,etConfirm;
    private EditText etBirthDate,etUserCountry;
    CountryFetchingController countryFetchingController;
    SegmentedGroup segmentedGender;

    /**
     * Holds the cached country list, empty until countryFetched replaces it. Its size decides in
     * showCountryDialogue whether a tap fetches the list or opens the picker.
     */
    ArrayList<ProfileCountry> CountryList=new ArrayList<>();
    private TextInputLayout tilFirstName, tilLastName, tilUserName, tilEmail, tilPassword, tilConfirm;
    private TextInputLayout tilBirthDate, tilCountry;
    private CircularProgressButton btnSend;
    private AppCompatCheckBox appCompatCheckBox;

    /**
     * Built in onAttach with this fragment as its callback, so it exists before any listener set
     * in onCreateView can fire.
     */
    private CreateProfileController createProfileController;

    /**
     * The host activity seen as IPlayerView. It is used to hide the keyboard in onDestroyView and
     * userRegistered, and it is dropped in onDetach.
     */
    private IPlayerView mCallback;
    /**
     * Created lazily by whichever agreement link is tapped first while blocked, then reused by
     * both links.
     */
    private ParentalGatewayHelper helper;

    /**
     * Stores the flag in the arguments under IS_FROM_PLAYER. The fragment must be built through
     * this method for those arguments to exist.
     */
    public static CreateProfileFragment newInstance(boolean isFromPlayer) {
        CreateProfileFragment fragment = new CreateProfileFragment();
        Bundle args = new Bundle();
        args.putBoolean("IS_FROM_PLAYER", isFromPlayer);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not an IPlayerView fails the cast, and the exception is rethrown with the
        // context's text in its message, so attaching fails at once.
        try {
            mCallback = (IPlayerView) context;
            createProfileController = new CreateProfileController(this, context);
            countryFetchingController = new CountryFetchingController(this,context);
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the host so the detached fragment no longer holds the activity.
        mCallback = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View lytCreateProfileRoot = inflater.inflate(R.layout.fragment_create_profile, container, false);
        // Keeps this instance across configuration changes, so fields such as gender, dob, country
        // and CountryList survive. Views are still re-created, which is why every binding below
        // runs again on each call.
        setRetainInstance(true);

        lytCreateProfileRoot.findViewById(R.id.sv_content1)
                .setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        if(getActivity()!=null) {
                            // Tapping the scroll area closes the soft keyboard. Returning false
                            // leaves the touch to the scroll view, so it still scrolls.
                            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                            if(getActivity().getCurrentFocus()!=null) {
                                inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                            }
                        }
                        return false;
                    }
                });

         // Gender changes arrive in onCheckedChanged. Until the first change, gender keeps its
         // initial value "female".
         segmentedGender = lytCreateProfileRoot.findViewById(R.id.segmented2);
        segmentedGender.setOnCheckedChangeListener(this);

        segmentedGender.setTintColor(Color.parseColor("#4A6EA9"), Color.parseColor("#FFFFFF"));


        ImageView ivBack = lytCreateProfileRoot.findViewById(R.id.iv_back);
        etEmail = lytCreateProfileRoot.findViewById(R.id.et_email_create);
        etBirthDate=lytCreateProfileRoot.findViewById(R.id.et_create_user_birthdate);
        etUserCountry=lytCreateProfileRoot.findViewById(R.id.et_create_user_country);
        etFirstName = lytCreateProfileRoot.findViewById(R.id.et_create_first_name);
        etLastName = lytCreateProfileRoot.findViewById(R.id.et_create_last_name);
        etPassword = lytCreateProfileRoot.findViewById(R.id.et_create_password);
        etConfirm = lytCreateProfileRoot.findViewById(R.id.et_create_confirm_password);
        etUserName = lytCreateProfileRoot.findViewById(R.id.et_create_user_name);
        tilFirstName = lytCreateProfileRoot.findViewById(R.id.first_name_wrapper);
        tilLastName = lytCreateProfileRoot.findViewById(R.id.last_name_wrapper);
        tilUserName = lytCreateProfileRoot.findViewById(R.id.user_name_wrapper);
        tilBirthDate = lytCreateProfileRoot.findViewById(R.id.user_birthdate_wrapper);
        tilCountry = lytCreateProfileRoot.findViewById(R.id.user_country_wrapper);
        tilEmail = lytCreateProfileRoot.findViewById(R.id.email_wrapper);
        tilConfirm = lytCreateProfileRoot.findViewById(R.id.confirm_wrapper);
        tilPassword = lytCreateProfileRoot.findViewById(R.id.password_wrapper);

        btnSend = lytCreateProfileRoot.findViewById(R.id.btn_send);
        appCompatCheckBox = lytCreateProfileRoot.findViewById(R.id.cb_agree);
        final TextView tvAgreement = lytCreateProfileRoot.findViewById(R.id.tv_agreement);

        Spannable spannable = Spannable.Factory.getInstance().newSpannable("I agree to the privacy policy and terms of service");
        // Marks privacy as the selected page and clears the other page and share flags on the
        // app-wide controller. If the app is blocked, it starts the parental gateway; otherwise it
        // opens the privacy page directly.
        ClickableSpan privacyClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Resets this static flag on every tap, before the blocked check runs.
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

                if(getActivity()!=null) {
                    if (AppController.isBlocked()) {
                        // Only the first blocked tap builds the helper; later taps on either link
                        // reuse it.
                        if (helper == null) {
                            // In this callback set only showPrivacy and showTerms do anything;
                            // every other callback is left empty.
                            helper = new ParentalGatewayHelper(getActivity(), new IHomeActivity() {
                                @Override
                                public void showHome() {

                                }

                                @Override
                                public void showKnowLove() {

                                }

                                @Override
                                public void showFeed(InfoFeedsResponse.InfoFeed infoFeed) {

                                }

                                @Override
                                public void showLogin() {

                                }

                                @Override
                                public void showPrayer() {

                                }

                                @Override
                                public void showSbProject() {

                                }

                                @Override
                                public void showPrivacy() {
                                    // ACTION_VIEW hands the address to whatever app on the device
                                    // handles it.
                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.radio-app.example/privacypolicy"));
                                    startActivity(i);

                                }

                                @Override
                                public void showTerms() {
                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.radio-app.example/termsofuse"));
                                    startActivity(i);

                                }

                                @Override
                                public void showSongShare(Song song) {

                                }

                                @Override
                                public void showFeedShare(InfoFeedsResponse.InfoFeed infoFeed) {

                                }

                                @Override
                                public void openAppStore() {

                                }

                                @Override
                                public void showSuggestSong() {

                                }

                                @Override
                                public void showImageUpload() {

                                }

                                @Override
                                public void vibrate() {

                                }

                                @Override
                                public void showContact() {

                                }

                                @Override
                                public void showSignUp() {

                                }

                                @Override
                                public void showForgotPassword() {

                                }
                            });
                        }
                        // Blocked users see the gateway's first dialog instead of the page. Any
                        // page opening afterwards goes through the callbacks above.
                        helper.showFirstDialog(getActivity());
                    } else {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.radio-app.example/privacypolicy"));
                        startActivity(i);
                    }
                }
            }
        };
        // Mirrors the privacy span, but sets the terms flag and opens the terms page.
        ClickableSpan termsClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                AppController.isPassedFromGateway = false;
                AppController.getInstance().setIsTermsFragment(true);
                AppController.getInstance().setIsKnowLoveFragment(false);
                AppController.getInstance().setIsContactFragment(false);
                AppController.getInstance().setIsPrayerFragment(false);
                AppController.getInstance().setIsRegisterFragment(false);
                AppController.getInstance().setIsLoginFragment(false);
                AppController.getInstance().setIsForgotPasswordFragment(false);
                AppController.getInstance().setSbProjectFragment(false);
                AppController.getInstance().setIsPrivacyFragment(false);
                AppController.getInstance().setIsGetAppFragment(false);

                AppController.getInstance().setFromRecentSongShare(false);
                AppController.getInstance().setFromSongShare(false);
                AppController.getInstance().setFromFeedShare(false);
                AppController.getInstance().setFromSuggestSong(false);
                AppController.getInstance().setFromImageUpload(false);
                AppController.getInstance().setFromFeed(false);

                if(getActivity()!=null) {
                    if (AppController.isBlocked()) {
                        // If a privacy tap has already built the helper, this one is reused with
                        // the callbacks from that tap.
                        if (helper == null) {
                            helper = new ParentalGatewayHelper(getActivity(), new IHomeActivity() {
                                @Override
                                public void showHome() {

                                }

                                @Override
                                public void showKnowLove() {

                                }

                                @Override
                                public void showFeed(InfoFeedsResponse.InfoFeed infoFeed) {

                                }

                                @Override
                                public void showLogin() {

                                }

                                @Override
                                public void showPrayer() {

                                }

                                @Override
                                public void showSbProject() {

                                }

                                @Override
                                public void showPrivacy() {
                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.radio-app.example/privacypolicy"));
                                    startActivity(i);

                                }

                                @Override
                                public void showTerms() {
                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.radio-app.example/termsofuse"));
                                    startActivity(i);

                                }

                                @Override
                                public void showSongShare(Song song) {

                                }

                                @Override
                                public void showFeedShare(InfoFeedsResponse.InfoFeed infoFeed) {

                                }

                                @Override
                                public void openAppStore() {

                                }

                                @Override
                                public void showSuggestSong() {

                                }

                                @Override
                                public void showImageUpload() {

                                }

                                @Override
                                public void vibrate() {

                                }

                                @Override
                                public void showContact() {

                                }

                                @Override
                                public void showSignUp() {

                                }

                                @Override
                                public void showForgotPassword() {

                                }
                            });
                        }
                        helper.showFirstDialog(getActivity());
                    } else {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.radio-app.example/termsofuse"));
                        startActivity(i);
                    }
                }
            }
        };
        // "privacy policy" opens the privacy page; the text before it and "terms of service" open the terms
        spannable.setSpan(privacyClickableSpan, 15, 29, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A span marks one range only, so the opening words get a span of their own that passes
        // the tap on.
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Forwards to the terms span, so the opening words behave exactly like "terms of
                // service".
                termsClickableSpan.onClick(widget);
            }
        }, 0, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Runs from 34 to the end (50), so " and " (29 to 34) stays plain text that does not react
        // to taps.
        spannable.setSpan(termsClickableSpan, 34, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvAgreement.setText(spannable);
        // Without LinkMovementMethod the spans would still be drawn, but taps would never reach
        // their onClick.
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());

        // Ticking or unticking the agreement box re-evaluates the send button, because the tick is
        // one of its conditions.
        appCompatCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            nullCheck();
        });

        // The back icon goes through the activity's back handling, just like the system back key.
        ivBack.setOnClickListener(v -> getActivity().onBackPressed());

        // getFont needs a context. Both wrappers are skipped if the fragment has none at this
        // point.
        if (getContext() != null) {
            tilPassword.setTypeface(ResourcesCompat.getFont(getContext(), R.font.proximasoft_regular));
            tilConfirm.setTypeface(ResourcesCompat.getFont(getContext(), R.font.proximasoft_regular));
        }

        // All eight text fields report to afterTextChanged, including the birth date and country
        // fields, which are filled by code through setText.
        btnSend.setOnClickListener(this);
        etUserName.addTextChangedListener(this);
        etFirstName.addTextChangedListener(this);
        etLastName.addTextChangedListener(this);
        etEmail.addTextChangedListener(this);
        etPassword.addTextChangedListener(this);
        etConfirm.addTextChangedListener(this);
        etBirthDate.addTextChangedListener(this);
        etUserCountry.addTextChangedListener(this);
        // Runs once at start, while the fields are empty, so the send button starts disabled and
        // grey.
        nullCheck();
        // These are the screen-path strings for analytics; onClick, onError and userRegistered
        // rebuild the same three. The sign-up path is passed twice.
        String home = getString(R.string.screen_Home);
        String register = getString(R.string.screen_sub_sec, getString(R.string.screen_Home), getString(R.string.screen_Login));
        String signUp = getString(R.string.screen_sub_sec_two, getString(R.string.screen_Home), getString(R.string.screen_Login), getString(R.string.screen_CreateProfile));


        updateScreenNameToAnalytics(getString(R.string.screen_CreateProfile), home, register, signUp, signUp);
        // Tapping the birth date field opens the picker instead of typing, and the picker's result
        // is written back with setText.
        etBirthDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });


        // The first tap may only start a fetch; the picker opens later from countryFetched.
        etUserCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCountryDialogue();
            }
        });

        return lytCreateProfileRoot;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Hides any loader still showing, for example one started by a country fetch, each time
        // the screen comes to the front.
        hideLoader();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the loader again when the screen leaves the front, so it is not left showing
        // behind another screen.
        hideLoader();
    }
    /**
     * Today's date, taken once at construction, seeds the picker's starting date. onDateSet's
     * parameters shadow these names, so picking a date leaves these fields unchanged.
     */
    int day, month, year;
    /**
     * The birth date as yyyyMMdd, which is what register receives. It stays null until a date is
     * picked.
     */
    String dob;
    Calendar mCalendar;

    {
        // The instance initializer runs at construction. A retained instance therefore keeps the
        // date on which it was created.
        mCalendar = Calendar.getInstance();
        year = mCalendar.get(Calendar.YEAR);
        month = mCalendar.get(Calendar.MONTH);
        day = mCalendar.get(Calendar.DAY_OF_MONTH);
    }

    public void showDatePicker() {
        DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months count from 0, so 1 is added before formatting; March arrives
                // as 2 and becomes 3.
                monthOfYear = monthOfYear + 1;
                // The displayed text has no padding: 5 March 2001 shows as "5/3/2001".
                String date = dayOfMonth+"/"+monthOfYear+"/"+year;
                // The day and month are padded to two digits for dob: 5 March 2001 gives "2001" +
                // "03" + "05" = "20010305", and 25 December 1999 gives "19991225".
                String dayOfMonthText = dayOfMonth < 10 ? "0" + dayOfMonth : "" + dayOfMonth;
                if (monthOfYear < 10) {
                    dob = year + "" + "0" + monthOfYear + dayOfMonthText;
                } else {
                    dob = year + "" + monthOfYear + dayOfMonthText;
                }
                // setText triggers the text watcher, so nullCheck runs and clears the birth date
                // error.
                etBirthDate.setText(date);
            }
        };

        DatePickerDialog mDatePickerDialog = new DatePickerDialog(getContext(), onDateSetListener, year, month, day);
        mDatePickerDialog.show();
        // The maximum date is now, so no future birth date can be chosen.
        mDatePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
    }

    /**
     * Set only from the picker result in onActivityResult. register receives this field, not the
     * text shown in the country box.
     */
    String country;
    String gender="female";

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only the two known button ids change gender. Any other id leaves it as it was.
        switch (checkedId) {
            case R.id.btn_male:
                gender="male";
                nullCheck();
                break;
            case R.id.btn_female:
                gender="female";
                nullCheck();
                break;
        }
    }


    /**
     * Reports a failed registration to analytics, hides the loader and shows an error dialog that
     * only its OK button can close. Nothing is shown if the fragment has no activity.
     */
    @Override
    public void onError(String error) {

        if(getActivity()!=null) {
            ArrayList<String> analyticsparam = new ArrayList<>();
            analyticsparam.add(EventValues.MyCBN_Registration_Failed);
            String home = getString(R.string.screen_Home);
            String register = getString(R.string.screen_sub_sec, getString(R.string.screen_Home), getString(R.string.screen_Login));
            String signUp = getString(R.string.screen_sub_sec_two, getString(R.string.screen_Home), getString(R.string.screen_Login), getString(R.string.screen_CreateProfile));

            CBNFireBaseAnalytics.updateScreenNameToAnalyticsNew(getActivity(), getString(R.string.screen_CreateProfile), home, register, signUp, signUp, "Title", EventNames.Sign_up, analyticsparam);

            hideLoader();
            new AlertDialog.Builder(getActivity(), R.style.Theme_AppTheme_DialogTheme)
                    .setTitle(getString(R.string.alert_error))
                    .setMessage(error.length() <= 0 ? "Unable to create account" : error)
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.alert_ok), (dialog, which) -> {
                        hideLoader();
                    })
                    .setOnCancelListener(dialog -> {
                        hideLoader();
                    })
                    .show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Accepts only the country picker's request code when the result carries a "TOPIC" extra.
        // The country name is stored for register and shown in the box, and that setText reruns
        // nullCheck.
        if(requestCode==CountryFrgament.REQUEST_CODE && data.hasExtra("TOPIC")){
            ProfileCountry profileCountry=data.getParcelableExtra("TOPIC");
            country=profileCountry.getCountryname();
            etUserCountry.setText(country);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Asks the host to hide the keyboard when this screen's views are torn down.
        mCallback.hideKeyBoard();
    }

    @Override
    public void onClick(View v) {
        // Every step below needs the activity, for strings, analytics and dialogs, so a detached
        // fragment ignores the tap.
        if (getActivity() == null) return;

        int viewId = v.getId();
        if (viewId == R.id.btn_send) {

            // The registration-start event is logged on every tap, before validation and whether
            // or not the form passes.
            ArrayList<String> analyticsparam = new ArrayList<>();
            analyticsparam.add(EventValues.MyCBN_Registration_Start);
            String home = getString(R.string.screen_Home);
            String register = getString(R.string.screen_sub_sec, getString(R.string.screen_Home), getString(R.string.screen_Login));
            String signUp = getString(R.string.screen_sub_sec_two, getString(R.string.screen_Home), getString(R.string.screen_Login), getString(R.string.screen_CreateProfile));

            CBNFireBaseAnalytics.updateScreenNameToAnalyticsNew(getActivity(), getString(R.string.screen_CreateProfile), home, register, signUp, signUp, "Title", EventNames.Sign_up, analyticsparam);

            String userName = etUserName.getText().toString().trim();
            String firstName = etFirstName.getText().toString().trim();
            String lastName = etLastName.getText().toString().trim();
            String email = etEmail.getText().toString().trim();
            String password = etPassword.getText().toString().trim();
            String confirmPassword = etConfirm.getText().toString().trim();
            String birthdate=etBirthDate.getText().toString().trim();
            String country=etUserCountry.getText().toString().trim();
            // The checks are independent, so every failing field gets flagged in one tap. Where
            // one field has two checks, the later one wins: an empty first name ends up with the
            // minimum-length message, since a length of 0 is also below 3.
            if (!Utilities.isEmailIdValid(email)) {
                tilEmail.setError("Enter valid Email");
            }if(birthdate.length()==0){
                tilBirthDate.setError("Select your date of birth");
            }
            if(country.length()==0){
                tilCountry.setError("Select your country");
            }
            if (firstName.length() == 0) {
                tilFirstName.setError("Enter your first name");
            }
            if (firstName.length()<3) {
                tilFirstName.setError("First name should contain minimum 3 characters");
            }

            if (lastName.length() == 0) {
                tilLastName.setError("Enter your last name");
            }
            if (userName.length() == 0) {
                tilUserName.setError("Enter your user name");
            }
            if (userName.length() < 6) {
                tilUserName.setError("Username should contain minimum 6 characters");
            }
            if (password.length() == 0) {
                tilPassword.setError("Enter your password");
            }
            if (password.length() < 7) {
                tilPassword.setError("Password should contain minimum 7 characters");
            }
            if (!confirmPassword.equals(password)) {
                tilConfirm.setError("The specified password do not match");
            }
            // The final gate repeats every rule and adds the tick box. "> 6" means at least 7
            // characters, so a 7-character password passes. Errors already set stay in place until
            // nullCheck clears them.
            if (Utilities.isEmailIdValid(email) && password.length() > 6 && confirmPassword.equals(password) && firstName.length() >= 3 && lastName.length() > 0 && userName.length() >= 6&&birthdate.length()>0&&country.length()>0&&appCompatCheckBox.isChecked()) {

                // Sends the trimmed text fields together with dob (yyyyMMdd from the picker), the
                // gender field and the country field from the picker result.
                createProfileController.register(userName, firstName, lastName, email, password,dob,gender,this.country);
            }


        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * One handler serves all eight fields. It cannot tell which field changed, so nullCheck
     * re-checks everything.
     */
    @Override
    public void afterTextChanged(Editable s) {
        nullCheck();
    }

    /**
     * Enables send only when all eight trimmed fields are non-empty, the box is ticked and gender
     * is set. It then clears each field's error once its rule holds. It only ever clears errors;
     * onClick is what sets them. Its limits match onClick: "> 6" equals at least 7, and "> 2"
     * equals at least 3.
     */
    private void nullCheck() {

        if (gender!=null) {
            Log.d("test", "test"+ gender);
            Log.d("test", "test" + gender);
        }else {
            Log.d("test", "test"+ gender);
            Log.d("test", "test" + gender);
        }
        boolean value = etPassword.getText().toString().trim().length() > 0 && etConfirm.getText().toString().trim().length() > 0 && etEmail.getText().toString().trim().length() > 0 && etFirstName.getText().toString().trim().length() > 0 && etLastName.getText().toString().trim().length() > 0 && etUserName.getText().toString().trim().length() > 0 && etBirthDate.getText().toString().trim().length() > 0 && etUserCountry.getText().toString().trim().length() > 0 && appCompatCheckBox.isChecked()&& this.gender!=null;
        // The colour lookup needs a context, so the button is left as it is while the fragment has
        // none.
        if (value && btnSend != null && getContext() != null) {
            btnSend.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.mini_player_end));
        } else if (btnSend != null && getContext() != null) {
            btnSend.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.button_disabled));
        }
        if (btnSend != null && getContext() != null) {
            btnSend.setEnabled(value);
        }
        // An error set by onClick stays visible until the field's own rule passes here, for
        // example until the email becomes valid.
        if (Utilities.isEmailIdValid(etEmail.getText().toString().trim())) {
            tilEmail.setError(null);
        }

        if (etPassword.getText().toString().trim().length() > 6) {
            tilPassword.setError(null);
        }

        if (etConfirm.getText().toString().trim().equals(etPassword.getText().toString().trim())) {
            tilConfirm.setError(null);
        }

        if (etFirstName.getText().toString().trim().length() > 2) {
            tilFirstName.setError(null);
        }

        if (etLastName.getText().toString().trim().length() > 0) {
            tilLastName.setError(null);
        }

        if (etUserName.getText().toString().trim().length() >= 6) {
            tilUserName.setError(null);
        }

        if (etBirthDate.getText().toString().trim().length() > 0) {
            tilBirthDate.setError(null);
        }

        if (etUserCountry.getText().toString().trim().length() > 0) {
            tilCountry.setError(null);
        }
    }

    @Override
    public void onAlertDialogClickListener(boolean accepted) {

    }

    /**
     * On success it logs analytics, hides the keyboard, restores the send button from its progress
     * state, empties the fields and shows a dialog. The dialog's OK button leaves the screen.
     * Nothing runs if the fragment has no activity.
     */
    @Override
    public void userRegistered(RegisteredUser user) {
        if(getActivity()!=null) {
            ArrayList<String> analyticsparam = new ArrayList<>();
            analyticsparam.add(EventValues.MyCBN_Registration_Success);
            String home = getString(R.string.screen_Home);
            String register = getString(R.string.screen_sub_sec,getString(R.string.screen_Home), getString(R.string.screen_Login));
            String signUp = getString(R.string.screen_sub_sec_two,getString(R.string.screen_Home), getString(R.string.screen_Login), getString(R.string.screen_CreateProfile));

            CBNFireBaseAnalytics.updateScreenNameToAnalyticsNew(getActivity(), getString(R.string.screen_CreateProfile), home, register, signUp, signUp, "Title", EventNames.Sign_up, analyticsparam);

            mCallback.hideKeyBoard();
            btnSend.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.button_disabled));
            btnSend.revertAnimation();

            // Each setText("") fires the watcher, so nullCheck ends with send disabled. The dob,
            // gender and country fields keep their values.
            etUserCountry.setText("");
            etBirthDate.setText("");
            etUserName.setText("");
            etFirstName.setText("");
            etLastName.setText("");
            etEmail.setText("");
            etPassword.setText("");
            etConfirm.setText("");


            new AlertDialog.Builder(getActivity(), R.style.Theme_AppTheme_DialogTheme)
                    .setTitle(getString(R.string.alert_success))
                    .setMessage("Account created successfully. A mail has been sent to you for confirmation.")
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.alert_ok), (dialog, which) -> getActivity().getSupportFragmentManager().popBackStackImmediate())
                    .setOnCancelListener(dialog -> {
                        hideLoader();
                    })
                    .show();

            HashMap<String, String> params = new HashMap<>();
            params.put("cbn.websiteKPI", "Superbook Radio App - Registration");

        }
    }

    @Override
    public void countryFetched(ArrayList<ProfileCountry> list) {
        // Replaces the cached list wholesale and opens the picker on it, unless the list is empty
        // or the screen has left the foreground meanwhile. The controller hides the loader.
        CountryList=list;
        if (!CountryList.isEmpty() && isResumed()) {
            showCountryDialogue();
        }


    }
    public void showCountryDialogue(){
        // The first tap starts the fetch and shows the loader. The picker opens once countryFetched
        // has stored a non-empty list, and at once on later taps. If the fetch returns an empty
        // list, the next tap fetches again.
        if(CountryList.size()==0){
            countryFetchingController.fetchCountry(getActivity());
            showLoader();
        }else{
            // Setting this fragment as target with REQUEST_CODE is what routes the chosen country
            // back to onActivityResult.
            FragmentManager fm = getActivity().getSupportFragmentManager();
            CountryFrgament countryFragment = CountryFrgament.newInstance(CountryList);
            countryFragment.setTargetFragment(this, CountryFrgament.REQUEST_CODE);
            countryFragment.show(fm, "CopuntryFragment");

        }
    }
}
