/*
 * Shows one message with a done button that acts as a back press. The text comes from the
 * message() hook, which ChangePasswordSuccessFragment overrides.
 */
package com.melmetor.cbnradio.views.profile.reset;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melmetor.cbnradio.R;

/**
 * Tells the user that the password reset mail is on its way; OK goes back.
 */
public class ResetPasswordSuccessFragment extends Fragment {

    public static ResetPasswordSuccessFragment newInstance() {
        return new ResetPasswordSuccessFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        ((TextView) view.findViewById(R.id.tv_message)).setText(message());
        // Going through the activity's back press lets the activity decide where back leads.
        view.findViewById(R.id.btn_done).setOnClickListener(v -> requireActivity().onBackPressed());
        return view;
    }

    /**
     * Returns a string resource id rather than text, and setText resolves it.
     */
    protected int message() {
        return R.string.reset_mail_sent;
    }
}
