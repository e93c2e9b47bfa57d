/*
 * Callback that receives the server's login response once the user is logged in.
 */
package com.melmetor.cbnradio.views.profile.login;

import com.melmetor.cbnradio.models.LoginResponseModel;

interface ILoginFragment {
    void userLoggedIn(LoginResponseModel model);
}
