/*
 * Shows a form with one email field and a send button, for the host activity that implements
 * IPlayerView. After every edit, nullCheck enables and colors the button only while the trimmed
 * text is non-empty. On send, the text is checked with Utilities.isEmailValid: a valid address
 * pops the back stack, an invalid one puts an error on the wrapper layout. Touches on the two
 * content views hide the soft keyboard, and the host's hideKeyBoard runs when the view is
 * destroyed.
 */
package com.melmetor.cbnradio.views.profile.edit;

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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import br.com.simplepass.loading_button_lib.customViews.CircularProgressButton;

import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.helpers.Utilities;
import com.melmetor.cbnradio.interfaces.IPlayerView;
import com.melmetor.cbnradio.views.BaseFragment;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Objects;

public class EditAccountFragment extends BaseFragment implements View.OnClickListener, TextWatcher {

    /**
     * Set in onAttach and cleared in onDetach; onDestroyView uses it safely because Android calls
     * onDestroyView before onDetach.
     */
    private IPlayerView mCallback;
    private EditText etEmail;
    private TextInputLayout tilEmail;
    private CircularProgressButton btnSend;

    public static EditAccountFragment newInstance() {
        EditAccountFragment editAccountFragment = new EditAccountFragment();
        Bundle args = new Bundle();
        editAccountFragment.setArguments(args);
        return editAccountFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement IPlayerView fails here, so later callback use can
            // assume the cast held.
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
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps this instance across configuration changes; the views are still re-inflated, so
        // the view fields below are reassigned on each call.
        setRetainInstance(true);
        View view = inflater.inflate(R.layout.fragment_edit_account, container, false);
        view.findViewById(R.id.sv_content).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                View focused = getActivity().getCurrentFocus();
                if (focused != null) {
                    inputManager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
                }
                // Returning true consumes the touch, so this view only dismisses the keyboard and
                // does no further touch handling.
                return true;
            }
        });
        view.findViewById(R.id.sv_content1).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                View focused = getActivity().getCurrentFocus();
                if (focused != null) {
                    inputManager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
                }
                // Returning false lets this view keep handling the touch, such as scrolling, after
                // the keyboard is hidden.
                return false;
            }
        });
        ImageView btnBack = view.findViewById(R.id.iv_back);
        etEmail = view.findViewById(R.id.et_email_create);
        tilEmail = view.findViewById(R.id.email_wrapper);
        btnSend = view.findViewById(R.id.btn_send);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentActivity activity = getActivity();
                // Fails with NullPointerException if the fragment is no longer attached, instead
                // of silently ignoring the tap.
                Objects.requireNonNull(activity);
                activity.onBackPressed();
            }
        });
        btnSend.setOnClickListener(this);
        etEmail.addTextChangedListener(this);
        // Sets the initial button state before any typing; an empty field leaves the button
        // disabled and in the disabled color.
        nullCheck();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mCallback.hideKeyBoard();
    }

    @Override
    public void onClick(View view) {
        if (getActivity() == null)
            return;
        // The button is only enabled for non-empty text, so format is first checked here: a valid
        // email closes the screen at once, and an invalid one shows the error instead.
        if (view.getId() == R.id.btn_send) {
            if (Utilities.isEmailValid(etEmail.getText().toString().trim())) {
                if (getFragmentManager() != null)
                    getFragmentManager().popBackStackImmediate();
            }
            if (!Utilities.isEmailValid(etEmail.getText().toString().trim())) {
                tilEmail.setError("Enter valid email");
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Runs after every edit, so the button state and the clearing of an old error follow the
        // current text.
        nullCheck();
    }

    @Override
    public void onAlertDialogClickListener(boolean isPositiveClick) {

    }

    private void nullCheck() {
        // Only emptiness is tested, not format: "   " trims to "" and disables the button, while
        // "abc" enables it and is rejected later on send.
        boolean isValid = !etEmail.getText().toString().trim().isEmpty() && etEmail.getText().toString().trim().length() > 0;
        // Both guards keep this safe when the button is not yet bound or the fragment has no
        // context.
        if (isValid && btnSend != null && getContext() != null)
            btnSend.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.mini_player_end));
        else if (btnSend != null && getContext() != null)
            btnSend.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.button_disabled));
        if (btnSend != null && getContext() != null)
            btnSend.setEnabled(isValid);
        // An error is cleared only once the text is a valid email, so an error from a failed send
        // stays visible while the user keeps typing an invalid address.
        if (Utilities.isEmailValid(etEmail.getText().toString().trim())) {
            tilEmail.setError(null);
        }
    }

}
