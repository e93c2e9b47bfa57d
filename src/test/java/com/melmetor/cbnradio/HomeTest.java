/*
 * Checks the list on HomeActivity's home screen against the stub server: the nested stations row,
 * the feed headings, and the text-only card for a feed without an image. It also checks that
 * pull-to-refresh fetches again, and that once the server is stopped a refresh ends with a
 * network-error toast and the spinner turned off. The tall screen qualifier keeps enough rows laid
 * out for view holders up to position 5 to exist.
 */
package com.melmetor.cbnradio;

import static com.melmetor.cbnradio.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melmetor.cbnradio.views.home.HomeActivity;
import com.melmetor.cbnradio.views.stations.StationsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.server.CbnServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class HomeTest {
    private CbnServer server;
    private HomeActivity home;
    /**
     * The home RecyclerView. setUp waits for position 5, which is the third feed after the fixed
     * rows.
     */
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        server = TestSupport.startServer(0);
        TestSupport.providePlayerService();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        list = home.findViewById(R.id.recycler_view);
        // three fixed rows, then one per feed
        idleUntil("the feeds", () -> list.findViewHolderForAdapterPosition(5) != null);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        TestSupport.resetApp();
    }

    /**
     * Throws NullPointerException if the row at that position is not laid out. Callers only ask
     * for positions already waited for.
     */
    private String heading(int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_heading)).getText().toString();
    }

    @Test
    public void homeShowsTheSuperbookStationAndTheFeeds() throws Exception {
        // Position 1 holds a nested station list whose adapter fills in later, so the test waits
        // for exactly one station.
        RecyclerView stations = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rv_stations);
        idleUntil("the Superbook station", () -> stations.getAdapter().getItemCount() == 1);
        assertEquals("Meet the Superbook team", heading(3));
        assertEquals("Sing along this summer", heading(4));
        // the feed without an image has the text-only card
        assertNull(list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.iv_image));
    }

    @Test
    public void pullToRefreshFetchesAgainAndAFailureShowsAToast() throws Exception {
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipe_container);
        StationsFragment fragment = (StationsFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Sets the spinner by hand, as a user pull would, then calls onRefresh directly. The wait
        // ends when the fragment clears the flag after the fetch.
        swipe.setRefreshing(true);
        fragment.onRefresh();
        idleUntil("the refreshed feeds", () -> !swipe.isRefreshing());

        // With the server stopped the fetch fails, so the toast must carry the network error
        // string and the spinner must still be turned off.
        server.stop();
        swipe.setRefreshing(true);
        fragment.onRefresh();
        idleUntil("the error toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals(home.getString(R.string.service_error_network_error), ShadowToast.getTextOfLatestToast());
        assertFalse(swipe.isRefreshing());
    }
}
