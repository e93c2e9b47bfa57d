/*
 * Form screen where a signed-in user enters the old password, a new one and a confirmation, and
 * sends them to ChangePasswordController. The fragment watches all three fields and re-runs
 * nullCheck on each edit, which enables the send button only when every field has non-blank text
 * and clears error hints once they no longer apply. A click on send checks again and calls
 * changePassword with the stored auth token. The controller answers through passwordUpdated, which
 * swaps in the success screen, or onError, which shows a dialog; the host activity must implement
 * IPlayerView, used to hide the keyboard.
 */
package com.melmetor.cbnradio.views.profile.changepassword;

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

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import br.com.simplepass.loading_button_lib.customViews.CircularProgressButton;

import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.helpers.PreferenceManager;
import com.melmetor.cbnradio.interfaces.IPlayerView;
import com.melmetor.cbnradio.views.BaseFragment;
import com.melmetor.cbnradio.views.profile.reset.ResetPasswordSuccessFragment;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Objects;

public class ChangePasswordFragment extends BaseFragment implements View.OnClickListener,
        TextWatcher, IChangePasswordFragment {


    private CircularProgressButton btnSend;
    private EditText etOldPassword, etPassword, etConfirm;
    private TextInputLayout tilOldPassword, tilConfirm, tilPassword;

    /**
     * Created in onAttach with this fragment as its view, so controller callbacks land on
     * passwordUpdated and onError here.
     */
    private ChangePasswordController changePasswordController;
    /**
     * Host activity cast to IPlayerView in onAttach and cleared in onDetach; onCreateView and
     * onDestroyView use it, and both run while the fragment is attached.
     */
    private IPlayerView mCallback;

    /**
     * Sets an empty argument bundle; nothing in this screen reads arguments.
     */
    public static ChangePasswordFragment newInstance() {
        ChangePasswordFragment fragment = new ChangePasswordFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Make sure that container activity implement the callback interface
        try {
            changePasswordController = new ChangePasswordController(this, context);
            mCallback = (IPlayerView) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnHeadlineSelectedListener");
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Keeps this fragment instance, and so its controller, across configuration changes; the
        // views are still inflated again each time this method runs.
        setRetainInstance(true);
        View view = inflater.inflate(R.layout.fragment_change_password,
                container, false);

        View sv_content = view.findViewById(R.id.sv_content1);
        // Touching the scroll content hides the soft keyboard. Returning false leaves the touch to
        // the scroll view, so it still scrolls.
        sv_content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (getActivity() != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (getActivity().getCurrentFocus() != null) {
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    }
                }
                return false;
            }
        });

        ImageView ivBack = view.findViewById(R.id.iv_back);
        etOldPassword = view.findViewById(R.id.et_old_password);
        etPassword = view.findViewById(R.id.et_create_password);
        etConfirm = view.findViewById(R.id.et_create_confirm_password);
        tilOldPassword=view.findViewById(R.id.old_password_wrapper);
        tilConfirm = view.findViewById(R.id.confirm_wrapper);
        tilPassword = view.findViewById(R.id.password_wrapper);


        btnSend = view.findViewById(R.id.btn_send);

        btnSend.setOnClickListener(this);

        etOldPassword.addTextChangedListener(this);
        etPassword.addTextChangedListener(this);
        etConfirm.addTextChangedListener(this);


        ivBack.setOnClickListener(v -> Objects.requireNonNull(getActivity()).onBackPressed());

        btnSend.setInitialCornerRadius(getResources().getDimension(R.dimen.button_corner_radius));

        // All fields start empty, so this first call leaves the send button disabled and in the
        // disabled colour until all three are filled.
        nullCheck();

        mCallback.hideKeyBoard();

        String screenHome=getString(R.string.screen_Home);
        // Analytics paths are built from string resources at one level (Home), two levels (Home,
        // Profile) and three levels ending in ChangePassword; the three-level path is passed for
        // both of the last two arguments.
        String screenSubSec=getString(R.string.screen_sub_sec,getString(R.string.screen_Home),getString(R.string.screen_ProfileScreen));
        String screenSubSecTwo=getString(R.string.screen_sub_sec_two,getString(R.string.screen_Home),getString(R.string.screen_ProfileScreen),getString(R.string.screen_ChangePassword));

        updateScreenNameToAnalytics(getString(R.string.screen_ChangePassword),screenHome,screenSubSec,screenSubSecTwo,screenSubSecTwo);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // onDestroyView runs before onDetach, so mCallback is still set here.
        mCallback.hideKeyBoard();
    }


    @Override
    public void onClick(View view) {
        if (getActivity() != null) {

            switch (view.getId()) {


                case R.id.btn_send:
                    // The request goes out only when the old and new passwords are non-blank after
                    // trimming and the trimmed confirmation equals the trimmed new password; for
                    // example new "abc " and confirm "abc" match, and "abc" is sent.
                    if (etOldPassword.getText().toString().trim().length() > 0
                            && etPassword.getText().toString().trim().length() > 0) {
                        if (etConfirm.getText().toString().trim().equals(etPassword.getText().toString().trim())) {
                            changePasswordController.changePassword(PreferenceManager.getInstance(getActivity()).getCBNAuth(),etOldPassword.getText().toString().trim(),etPassword.getText().toString().trim());
                        }
                    }
                    // Error hints are set apart from the send above, so a mismatched confirmation
                    // gets its error while no request is made. The old-password field gets no hint
                    // here because nullCheck keeps the button disabled while it is blank.
                    if (etPassword.getText().toString().trim().length() == 0) {
                        tilPassword.setError("Enter your password");
                    }
                    if (!etConfirm.getText().toString().trim().equals(etPassword.getText().toString().trim())) {
                        tilConfirm.setError("The specified password do not match");
                    }
                    break;


            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // One watcher serves all three fields, so any edit re-evaluates the button and the error
        // hints.
        nullCheck();
    }

    /**
     * Besides toggling the button, clears each field's error once its condition holds, so a hint
     * set by onClick disappears as soon as the user corrects it; typing a confirmation equal to
     * the new password removes the mismatch error.
     */
    private void nullCheck() {
        boolean enabled = false;
        if (etPassword.getText().toString().trim().length() > 0
                && etConfirm.getText().toString().trim().length() > 0
                && etOldPassword.getText().toString().trim().length() > 0)
            enabled = true;

        // btnSend and getContext are checked before use; the background colour follows the enabled
        // flag, one colour resource for ready and one for disabled.
        if (enabled && btnSend != null && getContext() != null) {
            btnSend.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.mini_player_end));
        } else if (btnSend != null && getContext() != null) {
            btnSend.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.button_disabled));
        }

        if (btnSend != null && getContext() != null) {
            btnSend.setEnabled(enabled);
        }
        if (etOldPassword.getText().toString().trim().length() > 0)
            tilOldPassword.setError(null);
        if (etPassword.getText().toString().trim().length() > 0)
            tilPassword.setError(null);
        if (etConfirm.getText().toString().trim().equals(etPassword.getText().toString().trim())) {
            tilConfirm.setError(null);
        }

    }
    @Override
    public void passwordUpdated() {
        // Skipped when detached, since there is then no activity whose fragment manager could swap
        // screens.
        if(getActivity()!=null) {
            // The form is replaced, not added on top, and no back-stack entry is recorded, so back
            // does not return to the filled form. The tag is ResetPasswordSuccessFragment's class
            // name, so a lookup by that tag finds this success screen.
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            ChangePasswordSuccessFragment changePasswordSuccessFragment = ChangePasswordSuccessFragment.newInstance();
            fragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, changePasswordSuccessFragment, ResetPasswordSuccessFragment.class.getSimpleName()).commit();
        }
    }



    /**
     * Required by the view interface; this screen does nothing with it.
     */
    @Override
    public void onAlertDialogClickListener(boolean resend) {

    }

    @Override
    public void onError(String error) {
        if (getActivity() != null) {
            hideLoader();
            // Not cancellable, so only the OK button closes it; the loader is hidden before
            // showing and again on OK. An empty message falls back to a fixed English text.
            new AlertDialog.Builder(getActivity(), R.style.Theme_AppTheme_DialogTheme)
                    .setTitle(getString(R.string.alert_error))
                    .setMessage(error.length() > 0 ? error : "Unable to update the password.")
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.alert_ok), (dialog, which) -> hideLoader())
                    .setOnCancelListener(dialog -> hideLoader())
                    .show();
        }

    }
}
