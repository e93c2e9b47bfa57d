/*
 * Starts a login with the given user name and password.
 */
package com.melmetor.cbnradio.views.profile.login;

interface ILoginController {
    void login(String username, String password);
}
