/*
 * Registration entry point implemented by CreateProfileController, which reports back to the
 * create-profile view.
 */
package com.melmetor.cbnradio.views.profile.create;

import com.melmetor.cbnradio.interfaces.IBaseController;

interface ICreateProfileController extends IBaseController {

    void register(String username, String firstName, String lastName, String email, String password, String dob, String gender, String country);

}
