package com.melmetor.cbnradio.views.profile.changepassword;

import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.views.profile.reset.ResetPasswordSuccessFragment;

/**
 * Tells the user that the password has been changed; OK goes back.
 */
public class ChangePasswordSuccessFragment extends ResetPasswordSuccessFragment {

    public static ChangePasswordSuccessFragment newInstance() {
        return new ChangePasswordSuccessFragment();
    }

    @Override
    protected int message() {
        return R.string.password_changed;
    }
}
