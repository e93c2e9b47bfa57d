/*
 * Fetches the radio info-feed list, caches it locally and saves single feeds for the signed-in
 * user. fetchInfoFeeds starts a GET through Service with this controller as the callback target.
 * onSuccess parses the JSON, starts insertFeedToDb on the thread pool to replace the cached rows,
 * and hands the same list to the view without waiting for the write. saveFeed runs DatabaseAsync,
 * which stores one feed keyed by its numeric id and the user id, then reports the result to the
 * view through feedSaved.
 */
package com.melmetor.cbnradio.views.stations;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.os.AsyncTask;

import com.android.volley.Request;
import com.melmetor.cbnradio.helpers.PreferenceManager;
import com.melmetor.cbnradio.interfaces.IBaseView;
import com.melmetor.cbnradio.models.InfoFeedsResponse;
import com.melmetor.cbnradio.models.db.CBNDatabase;
import com.melmetor.cbnradio.models.db.DaoSaveFeed;
import com.melmetor.cbnradio.models.db.FeedsDbItem;
import com.melmetor.cbnradio.services.Service;
import com.melmetor.cbnradio.views.BaseController;
import com.google.gson.Gson;

import java.util.List;

public class InfoFeedsController extends BaseController implements IInfoFeedsController {

    private final Context context;

    InfoFeedsController(IBaseView iBaseView, Context context) {
        super(iBaseView, context);
        this.context = context;
    }

    @Override
    public void onSuccess(String response) {
        InfoFeedsResponse infoFeedsResponse = new Gson().fromJson(response, InfoFeedsResponse.class);
        // THREAD_POOL_EXECUTOR runs this write in parallel with other tasks instead of on
        // AsyncTask's serial queue. The view is notified on the next line before the write
        // finishes, and the cast there requires the view to be an IStationsFragment.
        insertFeedToDb insertFeedToDb = new insertFeedToDb(infoFeedsResponse.getData());
        insertFeedToDb.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        ((IStationsFragment) getView()).feedsFetched(infoFeedsResponse.getData());
    }

    /**
     * Inner (non-static) class, so it can read the controller's context when it opens the database
     * on the background thread.
     */
    public class insertFeedToDb extends AsyncTask<Void, Void, Void> {
        private CBNDatabase cbnDatabase;

        List<InfoFeedsResponse.InfoFeed> feeds;

        public insertFeedToDb(List<InfoFeedsResponse.InfoFeed> feeds) {
            this.feeds = feeds;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Replace the cached feeds with the freshly fetched ones
            cbnDatabase = CBNDatabase.getDatabase(context);
            // Clearing first leaves the table holding exactly the latest response. Swapping these
            // two calls would wipe the rows just inserted. One transaction keeps another response's
            // pair from running in between.
            cbnDatabase.runInTransaction(() -> {
                cbnDatabase.daoFeedAccess().deleteAll();
                cbnDatabase.daoFeedAccess().insertMultipleListRecord(feeds);
            });
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    @Override
    public void fetchInfoFeeds(boolean isLoaderRefreshing) {
        try {
            Service service = new Service(context);
            // Any exception thrown while creating or starting the request is printed and dropped,
            // so no error reaches the view from this method.
            service.execute("Feeds/radio/infofeed.aspx?app=superbookradio", Request.Method.GET, "{}", this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void saveFeed(InfoFeedsResponse.InfoFeed infoFeed) {
        // execute() uses AsyncTask's default serial executor, so repeated saves run one after
        // another.
        new DatabaseAsync(context, getView()).execute(infoFeed);
    }


    /**
     * Static nested class, so it holds no reference to the controller and keeps its own view and
     * database.
     */
    static class DatabaseAsync extends AsyncTask<InfoFeedsResponse.InfoFeed, Void, Boolean> {
        private CBNDatabase cbnDatabase;
        private IBaseView iBaseView;
        /**
         * Set on the calling thread when the save is queued, so the feed is stored under the user
         * who saved it even if the user id changes before doInBackground runs.
         */
        private final String currentUserId;

        private DatabaseAsync(Context context, IBaseView iBaseView) {
            currentUserId = PreferenceManager.getInstance(context).getUserId();
            this.iBaseView = iBaseView;
            cbnDatabase = CBNDatabase.getDatabase(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(InfoFeedsResponse.InfoFeed... params) {
            DaoSaveFeed daoSaveFeed = cbnDatabase.daoSaveFeedAccess();
            int itemFound;
            // A result of 0 means this user has not saved this feed yet. Only params[0] is read,
            // and a non-numeric id throws NumberFormatException here. Example: id "42" for user
            // "u1" inserts row 42 and returns true. Saving the same feed again finds the match and
            // returns false.
            itemFound = daoSaveFeed.recordExists(Integer.parseInt(params[0].getId()), currentUserId);
            if (itemFound == 0) {
                FeedsDbItem feedsDbItem = new FeedsDbItem();
                feedsDbItem.setSlNo(Integer.parseInt(params[0].getId()));
                feedsDbItem.setCreatedTime(System.currentTimeMillis());
                feedsDbItem.setUserId(currentUserId);
                // The whole feed object is kept in the row as one Gson JSON string.
                String feed = new Gson().toJson(params[0]);
                feedsDbItem.setFeed(feed);
                try {
                    cbnDatabase.daoSaveFeedAccess().insertOnlySingleRecord(feedsDbItem);
                    return true;
                } catch (SQLiteConstraintException sqLiteConstraintException) {
                    return false;
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            // Runs on the main thread. The view must be an IStationsFragment.
            IStationsFragment iStationsFragment = (IStationsFragment) iBaseView;
            iStationsFragment.feedSaved(saved);
        }
    }

    @Override
    public void fetchAllFeedFromDb(List<InfoFeedsResponse.InfoFeed> infoFeeds) {

    }
}
