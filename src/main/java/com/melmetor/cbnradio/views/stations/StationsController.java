/*
 * Fetches the station list from the feed service, caches it in the local database and passes it to
 * the view. fetchStations starts a GET with this controller as the callback target. onSuccess
 * parses the JSON into a StationArray and runs Utilities.setStationID on it. It then starts
 * insertStationToDb on the thread pool and hands the stations to the view without waiting for the
 * write.
 */
package com.melmetor.cbnradio.views.stations;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.Request;
import com.melmetor.cbnradio.helpers.Utilities;
import com.melmetor.cbnradio.interfaces.IBaseView;
import com.melmetor.cbnradio.models.Station;
import com.melmetor.cbnradio.models.StationArray;
import com.melmetor.cbnradio.models.db.CBNDatabase;
import com.melmetor.cbnradio.services.Service;
import com.melmetor.cbnradio.views.BaseController;
import com.google.gson.Gson;

import java.util.List;

public class StationsController extends BaseController implements IStationsController {

    private final Context context;

    StationsController(IBaseView iBaseView, Context context) {
        super(iBaseView, context);
        this.context = context;
    }

    @Override
    public void onSuccess(String response) {
        StationArray stationArray = new Gson().fromJson(response, StationArray.class);
        // Runs before both the cache write and the view callback, so both receive the array after
        // this step.
        Utilities.setStationID(stationArray);
        insertStationToDb insertStationToDb = new insertStationToDb(stationArray.getStations());
        insertStationToDb.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        ((IStationsFragment) getView()).stationsFetched(stationArray.getStations());
    }

    @Override
    public void fetchStations(boolean isLoaderRefreshing) {
        try {
            Service service = new Service(context);
            // Exceptions from creating or starting the request are printed and dropped, so the
            // view hears nothing from this method.
            service.execute("feeds/radio/stationlist.aspx?app=superbookradio", Request.Method.GET, "{}", this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public class insertStationToDb extends AsyncTask<Void, Void, Void> {
        private CBNDatabase cbnDatabase;

        List<Station> stations;

        public insertStationToDb(List<Station> stations) {
            this.stations = stations;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Cache the fetched stations in the database
            cbnDatabase = CBNDatabase.getDatabase(context);
            // Unlike the feed cache, no rows are deleted first. Whatever happens to stations
            // already stored is left to the DAO insert.
            cbnDatabase.daoStationAccess().insertMultipleListRecord(stations);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }
}
