/*
 * Shows a screen where the user enters an email address to request a password reset. On attach it
 * creates a ResetPasswordController bound to itself and requires the host activity to implement
 * IPlayerView. Typing turns the send button on or off. A click with a valid address passes the
 * trimmed address to the controller as the user name, with an empty first name. The controller
 * answers through onError, which shows a dialog, or through resetMailSent, which swaps in the
 * success screen.
 */
package com.melmetor.cbnradio.views.profile.reset;

import android.content.Context;
import android.content.DialogInterface;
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

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import br.com.simplepass.loading_button_lib.customViews.CircularProgressButton;

import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.helpers.Utilities;
import com.melmetor.cbnradio.interfaces.IPlayerView;
import com.melmetor.cbnradio.views.BaseFragment;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Objects;

public class ResetPasswordFragment extends BaseFragment implements View.OnClickListener, TextWatcher, IResetPasswordFragment {
    private EditText etEmail;
    private CircularProgressButton btnSend;
    private TextInputLayout tilEmail;
    /**
     * Created in onAttach, so onClick depends on the fragment having been attached.
     */
    private ResetPasswordController resetPasswordController;
    /**
     * The host activity as IPlayerView; it is set in onAttach and cleared in onDetach, so it is
     * null between a detach and the next attach.
     */
    private IPlayerView mCallback;


    public ResetPasswordFragment() {
        // Required empty public constructor
    }


    /**
     * Attaches an empty arguments bundle; this class reads no values back from it.
     */
    public static ResetPasswordFragment newInstance() {
        ResetPasswordFragment fragment = new ResetPasswordFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            resetPasswordController = new ResetPasswordController(this, context);
            // The cast throws ClassCastException when the host does not implement IPlayerView; it
            // is rethrown with the context's text at the start of the message.
            mCallback = (IPlayerView) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Retaining the instance keeps the fields, including the controller, when the host
        // activity is recreated.
        setRetainInstance(true);
        View view = inflater.inflate(R.layout.fragment_reset_password, container, false);
        view.findViewById(R.id.sv_content1).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (getActivity() != null) {
                    InputMethodManager imm = (InputMethodManager)
                            getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hide the keyboard when the content area is touched
                    if (getActivity().getCurrentFocus() != null) {
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    }
                }
                // Returning false leaves the touch to the scroll view, so it still scrolls.
                return false;
            }
        });
        ImageView ivBackButton = view.findViewById(R.id.iv_back);
        etEmail = view.findViewById(R.id.et_email);
        tilEmail = view.findViewById(R.id.email_wrapper);
        btnSend = view.findViewById(R.id.btn_send);
        btnSend.setOnClickListener(this);
        etEmail.addTextChangedListener(this);
        ivBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Objects.requireNonNull(getActivity()).onBackPressed();
            }
        });
        btnSend.setInitialCornerRadius(getResources().getDimension(R.dimen.button_corner_radius));
        // Runs once at creation, so the button starts disabled and grey while the field is empty.
        nullCheck();
        mCallback.hideKeyBoard();
        String screenHome = getString(R.string.screen_Home);
        // The second- and third-level screen paths are built from format resources filled with the
        // home, login and reset-password screen names. The third-level string is passed for two
        // arguments.
        String screenSubSec = getString(R.string.screen_sub_sec, getString(R.string.screen_Home), getString(R.string.screen_Login));
        String screenSubSecTwo = getString(R.string.screen_sub_sec_two, getString(R.string.screen_Home), getString(R.string.screen_Login), getString(R.string.screen_ResetPassword));
        updateScreenNameToAnalytics(getString(R.string.screen_ResetPassword), screenHome, screenSubSec, screenSubSecTwo, screenSubSecTwo);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume and pause both hide the loader, so it does not stay visible across a pause or a
        // return to the screen.
        hideLoader();
    }

    @Override
    public void onPause() {
        super.onPause();
        hideLoader();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mCallback.hideKeyBoard();
    }

    @Override
    public void onClick(View v) {
        if (getActivity() == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_send:
                // The trimmed address is sent as the user name with an empty first name, and the
                // controller forwards both to the server.
                if (Utilities.isEmailValid(etEmail.getText().toString().trim()))
                    resetPasswordController.resetPassword(etEmail.getText().toString().trim(), "");
                // An address that fails the check sets an error on the field wrapper instead of
                // being sent.
                if (!Utilities.isEmailValid(etEmail.getText().toString().trim())) {
                    tilEmail.setError("Username must contain minimum 6 characters");
                }
        }
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        nullCheck();
    }

    @Override
    public void onAlertDialogClickListener(boolean isOkClicked) {

    }

    /**
     * Keeps the send button in step with the field. Any non-blank text enables it in the active
     * colour, and empty or blank text disables it in the disabled colour. For example, three
     * spaces trim to length 0, so the button stays disabled.
     */
    private void nullCheck() {
        boolean show = (etEmail.getText().toString().trim().length() > 0);
        if (show && btnSend != null && getContext() != null) {
            btnSend.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.mini_player_end));
        } else {
            if (btnSend != null && getContext() != null) {
                btnSend.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.button_disabled));
            }
        }
        if (btnSend != null && getContext() != null) {
            btnSend.setEnabled(show);
        }
        // The field error is cleared only once the address passes the check, so an error set on
        // click stays while the user edits an invalid address.
        if (Utilities.isEmailValid(etEmail.getText().toString().trim())) {
            tilEmail.setError(null);
        }
    }


    @Override
    public void onError(String errorMessage) {
        if (getActivity() != null) {
            // Hides the loader before the dialog appears; nothing is shown while the fragment has
            // no activity.
            hideLoader();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Theme_AppTheme_DialogTheme);
            // An empty message falls back to a prompt to check the email. errorMessage must not be
            // null, since its length is read.
            builder.setTitle(getString(R.string.alert_error))
                    .setMessage(errorMessage.length() > 0 ? errorMessage : "Please check the email you entered.")
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            hideLoader();
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    hideLoader();
                }
            })
                    .show();
        }
    }

    @Override
    public void resetMailSent() {
        if (getActivity() != null) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            ResetPasswordSuccessFragment resetPasswordSuccessFragment = ResetPasswordSuccessFragment.newInstance();
            // The success screen replaces whatever is in the fragment container, and the
            // transaction is not added to the back stack.
            fm.beginTransaction().replace(R.id.fragment_container, resetPasswordSuccessFragment, ResetPasswordSuccessFragment.class.getSimpleName()).commit();
        }
    }

}
