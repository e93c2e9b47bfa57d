/*
 * The feed callbacks run on the main thread from ProfileController's onPostExecute;
 * fetchedUserDetails follows the server reply instead.
 */
package com.melmetor.cbnradio.views.profile;

import com.melmetor.cbnradio.models.InfoFeedsResponse;
import com.melmetor.cbnradio.models.ProfileModel;

import java.util.List;

/**
 * Results that ProfileController delivers.
 */
interface IProfileFragment {
    void feedsFetched(List<InfoFeedsResponse.InfoFeed> feeds);

    void feedRemoved(int position);

    void feedsTableCleared();

    void fetchedUserDetails(ProfileModel profileModel);
}
