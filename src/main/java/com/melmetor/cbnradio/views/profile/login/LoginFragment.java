/*
 * Shows a login form for an existing account and passes valid credentials to a LoginController,
 * which reports back through userLoggedIn or onError. Text watchers on both fields call nullCheck
 * after each edit, which enables the send button and clears field errors once the input passes.
 * The host activity must implement IPlayerView. It is captured in onAttach together with the
 * controller and cleared in onDetach, so handlers check getActivity() before using it.
 * Create-profile and forgot-password either replace this fragment in fragment_container or, when
 * AppController.isBlocked() is true, hand off to the host's gateway methods. Each step logs an
 * analytics event.
 */
package com.melmetor.cbnradio.views.profile.login;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentManager;

import br.com.simplepass.loading_button_lib.customViews.CircularProgressButton;

import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.analytics.CBNFireBaseAnalytics;
import com.melmetor.cbnradio.analytics.EventNames;
import com.melmetor.cbnradio.analytics.EventValues;
import com.melmetor.cbnradio.helpers.AppController;
import com.melmetor.cbnradio.helpers.PreferenceManager;
import com.melmetor.cbnradio.helpers.Utilities;
import com.melmetor.cbnradio.interfaces.IPlayerView;
import com.melmetor.cbnradio.models.LoginResponseModel;
import com.melmetor.cbnradio.services_new.PlayerNotification;
import com.melmetor.cbnradio.views.BaseFragment;
import com.melmetor.cbnradio.views.profile.create.CreateProfileFragment;
import com.melmetor.cbnradio.views.profile.reset.ResetPasswordFragment;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Login with an existing account fragment
 *
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener, TextWatcher, ILoginFragment {

    /**
     * Bundle key under which newInstance stores the flag and onCreate reads it back.
     */
    private static String IS_FROM_PLAYER = "IS_FROM_PLAYER";
    private EditText etEmail, etPassword;
    private TextInputLayout tilEmail, tilPassword;
    private LoginController loginController;
    private CircularProgressButton btnSend;
    /**
     * Read from the arguments in onCreate, then passed on to CreateProfileFragment and to
     * mCallback.loggedIn.
     */
    private boolean isFromPlayer;
    private IPlayerView mCallback;

    public LoginFragment() {
        // Required empty public constructor
    }

    /**
     * The flag goes into the arguments bundle rather than a constructor parameter because the
     * framework keeps fragment arguments when it recreates the fragment through the empty
     * constructor.
     */
    public static LoginFragment newInstance(boolean isFromPlayer) {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putBoolean(IS_FROM_PLAYER, isFromPlayer);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The callback is dropped on detach. Handlers that use mCallback first return early when
     * getActivity() is null.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast comes before the controller is built, so a host that does not implement
        // IPlayerView gets no controller and fails with a rethrown ClassCastException that names
        // the context.
        try {
            mCallback = (IPlayerView) context;
            loginController = new LoginController(this, context);
        } catch (ClassCastException ex) {
            throw new ClassCastException(context.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Calls the inherited hideLoader when the fragment leaves the foreground, so a loader from
        // an unfinished login is not left showing.
        this.hideLoader();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same inherited call on return to the foreground.
        this.hideLoader();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments, for example when the empty constructor is used directly, isFromPlayer
        // keeps its default of false.
        if (getArguments() != null) {
            this.isFromPlayer = getArguments().getBoolean(IS_FROM_PLAYER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        /**
         * Retains instance state of the fragment.
         */
        setRetainInstance(true);

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View fragmentView = inflater.inflate(R.layout.fragment_login, container, false);

        /**
         * Hack to hide the Keyboard when clicked on the scroll view instead of the editTextView
         */
        fragmentView.findViewById(R.id.sv_content1).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (getActivity() != null) {
                    InputMethodManager inputManager = (InputMethodManager)
                            getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                    if (getActivity().getCurrentFocus() != null) {
                        inputManager.hideSoftInputFromWindow(getActivity().
                                getCurrentFocus().
                                getWindowToken(), 0);
                    }
                }
                // Returning false leaves the touch to the scroll view, so it still scrolls. The
                // keyboard is hidden only when the activity is attached and some view has focus.
                return false;
            }
        });

        ImageView ivBack = fragmentView.findViewById(R.id.iv_back);

        etEmail = fragmentView.findViewById(R.id.et_email);
        etPassword = fragmentView.findViewById(R.id.et_password);

        tilEmail = fragmentView.findViewById(R.id.email_wrapper);
        tilPassword = fragmentView.findViewById(R.id.password_wrapper);

        // The font is set on the password wrapper only while a context is available, since
        // ResourcesCompat.getFont needs one.
        if (getContext() != null) {
            tilPassword.setTypeface(ResourcesCompat.getFont(getContext(), R.font.proximasoft_regular));
        }

        TextView tvCreateProfile = fragmentView.findViewById(R.id.tv_create_profile);
        TextView tvForgotPassword = fragmentView.findViewById(R.id.tv_forgot_password);
        btnSend = fragmentView.findViewById(R.id.btn_send);

        tvCreateProfile.setOnClickListener(this);
        tvForgotPassword.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        etEmail.addTextChangedListener(this);
        etPassword.addTextChangedListener(this);

        // requireNonNull throws if the back icon is tapped while the fragment is detached.
        ivBack.setOnClickListener(view -> {
            Objects.requireNonNull(this.getActivity()).onBackPressed();
        });

        btnSend.setInitialCornerRadius(getResources().getDimension(R.dimen.button_corner_radius));

        // Runs the watcher logic once on the freshly inflated fields, so the button's colour and
        // enabled state match the current text before the first edit.
        nullCheck();

        String titleName = getString(R.string.screen_Login);
        String mainSection = getString(R.string.screen_Home);
        // The screen_sub_sec format combines the home and login screen names, and the result fills
        // three of the analytics arguments.
        String subSection = getString(R.string.screen_sub_sec, getString(R.string.screen_Home), getString(R.string.screen_Login));
        updateScreenNameToAnalytics(titleName, mainSection, subSection, subSection, subSection);

        /*Setting App Version Name*/
        TextView tvBuildVs = fragmentView.findViewById(R.id.tv_build);
        tvBuildVs.setText("V: 2.19");

        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        // Hides the keyboard before the view is torn down, but only when the input method is
        // accepting text and some view still has focus.
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                if (imm.isAcceptingText() && getActivity().getCurrentFocus() != null) imm.hideSoftInputFromWindow(Objects.requireNonNull(getActivity().getCurrentFocus()).getWindowToken(), 0);
            }
        }

        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        // Returns early while detached. The branches below call mCallback, which onDetach sets to
        // null.
        if (getActivity() == null) return;

        FragmentManager fm = getActivity().getSupportFragmentManager();

        if (view.getId() == R.id.tv_create_profile) {
            // When blocked, the host's gateway handles registration instead of opening
            // CreateProfileFragment here.
            if (AppController.isBlocked()) {
                mCallback.registerGateway();
            } else {
                final ArrayList<String> events = new ArrayList<>();
                events.add("Create Profile");
                events.add(EventValues.Stations);
                final String titleName = getString(R.string.screen_Login);
                String mainSection = getString(R.string.screen_Home);
                String subSection = getString(R.string.screen_sub_sec, getString(R.string.screen_Home), getString(R.string.screen_Login));
                CBNFireBaseAnalytics.updateScreenNameToAnalyticsNew(getActivity(), titleName, mainSection, subSection, subSection, subSection, EventValues.Title, EventNames.NavigationClick, events);

                // The player flag is carried into the create-profile screen. commit() schedules
                // the replace rather than running it at once.
                CreateProfileFragment createProfileFragment = CreateProfileFragment.newInstance(this.isFromPlayer);
                fm.beginTransaction().replace(R.id.fragment_container, createProfileFragment,
                        CreateProfileFragment.class.getSimpleName()).commit();
            }
        } else if (view.getId() == R.id.tv_forgot_password) {
            if (AppController.isBlocked()) {
                mCallback.resetPasswordGateway();
            } else {
                final ArrayList<String> events = new ArrayList<>();
                events.add("Forgot Password");
                events.add(EventValues.Stations);
                final String titleName = getString(R.string.screen_Login);
                String mainSection = getString(R.string.screen_Home);
                String subSection = getString(R.string.screen_sub_sec, getString(R.string.screen_Home), getString(R.string.screen_Login));
                CBNFireBaseAnalytics.updateScreenNameToAnalyticsNew(getActivity(), titleName, mainSection, subSection, subSection, subSection, EventValues.Title, EventNames.NavigationClick, events);

                ResetPasswordFragment resetPasswordFragment = ResetPasswordFragment.newInstance();
                fm.beginTransaction().replace(R.id.fragment_container, resetPasswordFragment,
                        ResetPasswordFragment.class.getSimpleName()).commit();
            }
        } else if (view.getId() == R.id.btn_send) {
            // The login-start event is logged before validation, so it is recorded even when the
            // input is rejected and no request is sent.
            final ArrayList<String> events = new ArrayList<>();
            events.add(EventValues.MyCBN_Login_Start);
            final String titleName = getString(R.string.screen_Login);
            String mainSection = getString(R.string.screen_Home);
            String subSection = getString(R.string.screen_sub_sec, getString(R.string.screen_Home), getString(R.string.screen_Login));

            CBNFireBaseAnalytics.updateScreenNameToAnalyticsNew(getActivity(), titleName, mainSection, subSection,
                    subSection, subSection, "Title", EventNames.Login, events);

            String password = etPassword.getText().toString().trim();
            // A request is sent only if the trimmed email passes isEmailValid and the trimmed
            // password has at least 7 characters. For example, "abc12" (5 characters) sends
            // nothing and triggers the password error below.
            if (Utilities.isEmailValid(etEmail.getText().toString().trim()) && !(etPassword.getText().toString().trim().length() == 0)
                    && !(etPassword.getText().toString().trim().length() < 7)) {
                loginController.login(etEmail.getText().toString().trim(), etPassword.getText().toString().trim());
            }
            // The two error checks are independent of each other and of the login call, so both
            // errors can appear together, each also hiding the keyboard.
            if (!Utilities.isEmailValid(etEmail.getText().toString().trim())) {
                tilEmail.setError("Enter valid email/username");
                mCallback.hideKeyBoard();
            }

            if (password.length() < 7) {
                tilPassword.setError("Password must contain minimum 7 characters");
                mCallback.hideKeyBoard();
            }
        }
    }

    /**
     * Controller failure path: logs the failure event, hides the loader and shows a modal error
     * dialog.
     */
    @Override
    public void onError(String message) {
        if (getActivity() == null) return;

        final ArrayList<String> events = new ArrayList<>();
        events.add(EventValues.MyCBN_Login_Failed);
        final String titleName = getString(R.string.screen_Login);
        String mainSection = getString(R.string.screen_Home);
        String subSection = getString(R.string.screen_sub_sec, getString(R.string.screen_Home), getString(R.string.screen_Login));

        CBNFireBaseAnalytics.updateScreenNameToAnalyticsNew(getActivity(), titleName, mainSection, subSection,
                subSection, subSection, "Title", EventNames.Login, events);

        this.hideLoader();
        // An empty message is replaced by a default credentials text. The OK button and the cancel
        // listener both call hideLoader again.
        new AlertDialog.Builder(getActivity(), R.style.Theme_AppTheme_DialogTheme)
                .setTitle(getString(R.string.alert_error))
                .setMessage(message.length() > 0 ? message : "Unable to login. Please check your login credentials.")
                .setCancelable(false).setNegativeButton(getString(R.string.alert_ok), (dialogInterface, which) -> this.hideLoader()).setOnCancelListener(dialog -> this.hideLoader())
                .show();
    }

    /**
     * Enables the send button only when both trimmed fields are non-empty and sets the matching
     * colour. It never sets field errors; it only clears them once a field meets the rule that
     * onClick checks. For example, a 7-character password clears its error, while "abc" leaves any
     * existing error in place.
     */
    private void nullCheck() {
        boolean isEnabled = etPassword.getText().toString().trim().length() > 0 && etEmail.getText().toString().trim().length() > 0;
        // The btnSend and context guards skip the colour and enabled-state changes when the button
        // is missing or the fragment has no context.
        if (isEnabled && btnSend != null && getContext() != null) {
            btnSend.setBackgroundColor(ContextCompat.getColor(this.getContext(),
                    R.color.mini_player_end));
        } else if (btnSend != null && getContext() != null) {
            btnSend.setBackgroundColor(ContextCompat.getColor(this.getContext(),
                    R.color.button_disabled));
        }

        if (btnSend != null && getContext() != null) btnSend.setEnabled(isEnabled);

        // Same trimmed email test as onClick, so a field that would now pass loses its error as
        // soon as it is typed.
        if (Utilities.isEmailValid(etEmail.getText().toString().trim())) {
            tilEmail.setError(null);
        }

        if (etPassword.getText().toString().trim().length() >= 7) {
            tilPassword.setError(null);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Fires after every edit in either the email or the password field, since both register
        // this fragment as their watcher.
        nullCheck();
    }

    @Override
    public void userLoggedIn(LoginResponseModel model) {
        // Returns early while detached, since the steps below need the activity and mCallback.
        if (getActivity() == null) return;

        final String contactId = model.getContactId();
        // Stores the contact id and marks the analytics user property as logged in before the
        // success event is sent.
        PreferenceManager.getInstance(this.getContext()).saveUserId(contactId);
        CBNFireBaseAnalytics.setUserPropertyLoginStatusAnalytics(this.getActivity(), "logged_in", contactId);

        final ArrayList<String> events = new ArrayList<>();
        events.add(EventValues.MyCBN_Login_Success);
        final String titleName = getString(R.string.screen_Login);
        String mainSection = getString(R.string.screen_Home);
        String subSection = getString(R.string.screen_sub_sec, getString(R.string.screen_Home), getString(R.string.screen_Login));

        CBNFireBaseAnalytics.updateScreenNameToAnalyticsNew(getActivity(), titleName, mainSection, subSection,
                subSection, subSection, "Title", EventNames.Login, events);

        /**
         * Cancel the pending notification
         */
        PlayerNotification.cancelNotification(getActivity());

        Toast.makeText(getActivity(), "You have successfully logged in to your account.", Toast.LENGTH_SHORT).show();
        // The host receives the model directly. The access token is written to preferences on the
        // following line, after the host has been notified.
        mCallback.loggedIn(isFromPlayer, model);
        PreferenceManager.getInstance(getContext()).setAccessToken(model);
        mCallback.hideKeyBoard();
        // Simulates a back press to close the login screen once the session is stored.
        getActivity().onBackPressed();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onAlertDialogClickListener(boolean isYes) {

    }
}
