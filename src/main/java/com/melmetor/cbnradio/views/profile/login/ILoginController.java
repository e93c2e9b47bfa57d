package com.melmetor.cbnradio.views.profile.login;

interface ILoginController {
    void register(String username, String password);
}
