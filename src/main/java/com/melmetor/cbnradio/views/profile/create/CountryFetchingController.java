/*
 * Loads the country list for the create-profile screen. fetchCountry sends a GET through Service
 * with this controller as callback. onSuccess reads the array under response.country into
 * ProfileCountry objects with Gson, hides the loader and passes the list to the view, while
 * onError lets BaseController handle the error and then hides the loader. The view must implement
 * ICreateProfileFragment.
 */
package com.melmetor.cbnradio.views.profile.create;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.melmetor.cbnradio.interfaces.IBaseView;
import com.melmetor.cbnradio.services.Service;
import com.melmetor.cbnradio.views.BaseController;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryFetchingController  extends BaseController implements ICountryFetchingController {

    protected CountryFetchingController(IBaseView view, Context context) {
        super(view, context);
    }

    @Override
    public void onError(com.melmetor.cbnradio.models.Error error) {
        super.onError(error);
        if (getView()!= null) {
            ((ICreateProfileFragment) getView()).hideLoader();
        }
    }

    @Override
    public void onSuccess(String result) {
        Log.d("result----",result);
        Gson gson = new Gson();
        ArrayList<ProfileCountry> countryList=new ArrayList<>();
        try {
            // Expected shape is {"response":{"country":[...]}}; a parse failure leaves countryList
            // as the empty list made above, so countryFetched is still called, with an empty list.
            JSONObject jsonObjectResponse=new JSONObject(result);
            JSONObject jsonObject=jsonObjectResponse.getJSONObject("response");
            JSONArray jsonArray = jsonObject.getJSONArray("country");
            // TypeToken keeps the List<ProfileCountry> element type, which Gson needs to build
            // ProfileCountry objects.
            Type profileCountryData = new TypeToken<List<ProfileCountry>>() {
            }.getType();
            countryList = gson.fromJson(jsonArray.toString(), profileCountryData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ((ICreateProfileFragment) getView()).hideLoader();

        ((ICreateProfileFragment) getView()).countryFetched(countryList);

    }

    @Override
    public void fetchCountry(Context context) {

        try {
            new Service(context).execute(Request.Method.GET, "http://en.kids-portal.example/a/app1/countries?language=en", "{}", this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
