/*
 * Contract for a controller that starts a password reset from a user name and a first name.
 */
package com.melmetor.cbnradio.views.profile.reset;

import com.melmetor.cbnradio.interfaces.IBaseController;

interface IResetPasswordController extends IBaseController {
    void resetPassword(String userName, String firstName);
}
