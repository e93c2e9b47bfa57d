/*
 * Sends a GET request for the station list through Service, with this controller as the response
 * callback and the context kept from construction.
 */
package com.melmetor.cbnradio.views.home;

import android.content.Context;

import com.android.volley.Request;
import com.melmetor.cbnradio.interfaces.IBaseView;
import com.melmetor.cbnradio.services.Service;
import com.melmetor.cbnradio.views.BaseController;

import org.json.JSONException;

public class HomeActivityController extends BaseController implements IHomeActivityController {

    private final Context context;
    HomeActivityController(IBaseView activity, Context context) {
        super(activity, context);
        this.context = context;

    }

    @Override
    public void fetchStations() {
        // Any exception while building or sending the request is printed and swallowed, so
        // fetchStations never reports a failure to its caller.
        try {
            new Service(context)
                    .execute("feeds/radio/stationlist.aspx?app=superbookradio", Request.Method.GET, "{}", this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(String response) throws JSONException {

    }
}
