/*
 * Callback the reset screen receives once the reset mail has been sent.
 */
package com.melmetor.cbnradio.views.profile.reset;

interface IResetPasswordFragment {
    void resetMailSent();
}
