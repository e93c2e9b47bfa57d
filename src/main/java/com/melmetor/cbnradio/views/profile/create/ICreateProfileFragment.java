package com.melmetor.cbnradio.views.profile.create;

import com.melmetor.cbnradio.interfaces.IBaseView;
import com.melmetor.cbnradio.models.RegisteredUser;

import java.util.ArrayList;

/**
 * Callbacks for the create-profile controllers. countryFetched may get an empty list.
 */
interface ICreateProfileFragment extends IBaseView {

    void userRegistered(RegisteredUser registeredUser);

    void countryFetched(ArrayList<ProfileCountry> countryList);
}
