/*
 * Sends a password change from the old to the new one, authorized by the token.
 */
package com.melmetor.cbnradio.views.profile.changepassword;

interface IChangePasswordController {
    void changePassword(String authToken, String oldPassword, String newPassword);
}
