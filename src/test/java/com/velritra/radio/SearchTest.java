/*
 * Drives a search from start to finish under Robolectric. Home is switched to On Demand through
 * the drawer, and the toolbar's search item opens the search screen. A query submitted there must
 * give exactly one result row, and tapping that row must show the player panel and start that
 * program's audio. The server is started once for the class, and each test reuses OnDemandTest's
 * setup so that its playing check works here.
 */
package com.velritra.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.appcompat.widget.Toolbar;

import com.velritra.radio.activity.HomeActivity;
import com.velritra.radio.activity.SearchActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Search from the toolbar of Home's On Demand screen: the server's results for the query, and a tapped result plays.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest {

    @BeforeClass
    public static void startServer() {
        AppHost.startServer();
    }

    @Before
    public void watchThePlayer() {
        // A new OnDemandTest instance is used only to run its per-test setup, so that
        // OnDemandTest.playing can later report which audio started.
        new OnDemandTest().watchThePlayer();
    }

    @Test
    public void toolbarSearchFindsAProgramAndPlaysIt() {
        HomeActivity home = AppHost.home();
        OnDemandTest.drawer(home, R.string.menu_item_on_deman);
        // The search item may not be in the toolbar menu right after the drawer switch, so the
        // test waits for it before asserting that it is visible.
        AppHost.waitFor(() -> ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search) != null);
        assertTrue(((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).isVisible());
        shadowOf(home).clickMenuItem(R.id.action_search);
        SearchActivity search = AppHost.launchNext(home);

        ((SearchView) search.findViewById(R.id.searchView)).setQuery("bread", true);
        ListView results = search.findViewById(R.id.results);
        // Both conditions must hold at once: the list must be visible and must hold exactly one
        // row, the single match for the query.
        assertTrue("results", AppHost.waitFor(() -> results.getVisibility() == View.VISIBLE && results.getChildCount() == 1));
        AppHost.show("search-1-results", search.getWindow().getDecorView());
        // The expected text is the row's title and then its description, each followed by a
        // newline.
        assertEquals("The Baker\nBread before sunrise.\n", AppHost.describe(results));

        AppHost.returnTo(search); // the user leaves the screen and comes back before tapping
        results.getChildAt(0).performClick();
        OnDemandTest.panelShowing(search, "The Baker");
        assertTrue(OnDemandTest.playing("program2.wav"));
        // The list must still be enabled after playback starts, so further taps still work.
        assertTrue(results.isEnabled());
        AppHost.show("search-2-playing", search.getWindow().getDecorView());
    }
}
