/*
 * Callback the change screen receives once the password has been updated.
 */
package com.melmetor.cbnradio.views.profile.changepassword;

interface IChangePasswordFragment {
    void passwordUpdated();
}
