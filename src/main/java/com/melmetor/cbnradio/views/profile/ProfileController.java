/*
 * Runs three database jobs on AsyncTask's thread pool and one account-server request through
 * Service. Each task reads or writes the saved-feeds table in the background and calls the view
 * back on the main thread in onPostExecute, casting it to IProfileFragment; the server reply comes
 * to this controller's onSuccess, or to BaseController's onError. The calls are independent, and
 * results arrive in whatever order the jobs finish.
 */
package com.melmetor.cbnradio.views.profile;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.Request;
import com.melmetor.cbnradio.helpers.PreferenceManager;
import com.melmetor.cbnradio.interfaces.IBaseView;
import com.melmetor.cbnradio.models.InfoFeedsResponse;
import com.melmetor.cbnradio.models.ProfileModel;
import com.melmetor.cbnradio.models.db.CBNDatabase;
import com.melmetor.cbnradio.models.db.FeedsDbItem;
import com.melmetor.cbnradio.services.Service;
import com.melmetor.cbnradio.views.BaseController;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The profile's data: the feeds the user saved (from the database), the user's name (from the
 * account server), removing a feed and clearing the saved feeds on log out. Results go back to the
 * view, which is cast to IProfileFragment.
 */
public class ProfileController extends BaseController {
    private final Context context;

    ProfileController(IBaseView view, Context context) {
        super(view, context);
        this.context = context;
    }

    void fetchFeeds(String userId) {
        // THREAD_POOL_EXECUTOR runs tasks in parallel instead of one after another, so a fetch and
        // a removal started together may overlap.
        new FeedsFetchAsync(context, getView()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userId);
    }

    void removeFeed(InfoFeedsResponse.InfoFeed infoFeed, int position) {
        new FeedRemoveAsync(context, getView(), infoFeed, position).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    void clearFeeds() {
        new FeedsClearAsync(context, getView()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Asks the account server for the names of the logged-in user.
     */
    void fetchUserDetails() {
        // Any exception while the request is built or queued is only printed, and no callback
        // follows.
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("app", "radio");
            // The stored auth cookie identifies the user to the server; both values go as the
            // request's parameters.
            params.put("authcookie", PreferenceManager.getInstance(context).getCBNAuth());
            new Service(context).executeUrlEncoded(Request.Method.POST, "https://accounts.example/a/app1/profile", "{}", params, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(String response) {
        // The whole body is read as one ProfileModel and passed on; no loader is hidden here.
        ProfileModel profileModel = new Gson().fromJson(response, ProfileModel.class);
        ((IProfileFragment) getView()).fetchedUserDetails(profileModel);
    }

    /**
     * Only the first argument is read as the user id.
     */
    static class FeedsFetchAsync extends AsyncTask<String, Void, List<InfoFeedsResponse.InfoFeed>> {
        private final CBNDatabase cbnDatabase;
        private final IBaseView iBaseView;

        private FeedsFetchAsync(Context context, IBaseView iBaseView) {
            cbnDatabase = CBNDatabase.getDatabase(context);
            this.iBaseView = iBaseView;
        }

        @Override
        protected List<InfoFeedsResponse.InfoFeed> doInBackground(String... userId) {
            Gson gson = new Gson();
            List<InfoFeedsResponse.InfoFeed> feeds = new ArrayList<>();
            // Each row keeps its feed as JSON text, decoded back into an InfoFeed; a user with no
            // rows gets an empty list, never null.
            for (FeedsDbItem feedsDbItem : cbnDatabase.daoSaveFeedAccess().fetchAllDataByUserId(userId[0])) {
                feeds.add(gson.fromJson(feedsDbItem.getFeed(), InfoFeedsResponse.InfoFeed.class));
            }
            return feeds;
        }

        @Override
        protected void onPostExecute(List<InfoFeedsResponse.InfoFeed> feeds) {
            ((IProfileFragment) iBaseView).feedsFetched(feeds);
        }
    }

    /**
     * The user id is read at construction on the calling thread, so the delete targets the user
     * logged in when removal was asked for.
     */
    static class FeedRemoveAsync extends AsyncTask<Void, Void, Integer> {
        private final CBNDatabase cbnDatabase;
        private final IBaseView iBaseView;
        private final InfoFeedsResponse.InfoFeed infoFeed;
        private final int position;
        private final String userId;

        private FeedRemoveAsync(Context context, IBaseView iBaseView, InfoFeedsResponse.InfoFeed infoFeed, int position) {
            cbnDatabase = CBNDatabase.getDatabase(context);
            userId = PreferenceManager.getInstance(context).getUserId();
            this.iBaseView = iBaseView;
            this.infoFeed = infoFeed;
            this.position = position;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // The feed was saved under its numeric id as slNo.
            cbnDatabase.daoSaveFeedAccess().deleteRecordWithId(Integer.parseInt(infoFeed.getId()), userId);
            // The position given at construction is handed back so the view drops that row; asked
            // with position 3, the view gets feedRemoved(3).
            return position;
        }

        @Override
        protected void onPostExecute(Integer position) {
            ((IProfileFragment) iBaseView).feedRemoved(position);
        }
    }

    /**
     * Clears the saved-feeds table for all users, not just the current one.
     */
    static class FeedsClearAsync extends AsyncTask<Void, Void, Void> {
        private final CBNDatabase cbnDatabase;
        private final IBaseView iBaseView;

        private FeedsClearAsync(Context context, IBaseView iBaseView) {
            cbnDatabase = CBNDatabase.getDatabase(context);
            this.iBaseView = iBaseView;
        }

        @Override
        protected Void doInBackground(Void... params) {
            cbnDatabase.daoSaveFeedAccess().deleteAll();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            ((IProfileFragment) iBaseView).feedsTableCleared();
        }
    }
}
