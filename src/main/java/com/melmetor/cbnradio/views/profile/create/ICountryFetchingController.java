package com.melmetor.cbnradio.views.profile.create;

import android.content.Context;

import com.melmetor.cbnradio.interfaces.IBaseController;

/**
 * Starts the country fetch. Results arrive through ICreateProfileFragment.countryFetched.
 */
interface ICountryFetchingController extends IBaseController {

    void fetchCountry(Context context);
}
