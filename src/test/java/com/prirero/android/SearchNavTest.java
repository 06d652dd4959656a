/*
 * Opens the search nav after activation and types queries into the action bar's search view.
 * "SOIL" must match the two soil sessions regardless of case, and a query with no match must empty
 * the list. Clicking the single keynote row must run its nav events, which open nav_sessions. Each
 * step waits on the adapter's row count because the list updates after the query is submitted.
 */
package com.prirero.android;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.widget.ListView;

import com.prirero.android.fragments.SearchNavFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class SearchNavTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestApp.startBackend();
    }

    @Test
    public void searchShowsTheSourceRowsWithTheTextAndRowsRunTheNavEvents() throws Exception {
        PrireRoActivity activity = EventStart.activate();
        SearchNavFragment search = EventStart.openNav(activity, "nav_search");
        ListView list = (ListView) search.getView().findViewById(R.id.list);
        SearchView field = (SearchView) MenuItemCompat.getActionView(TestApp.waitFor(() -> activity.getMenu().findItem(R.id.menu_search)));

        // The second argument submits the query, not just sets the text.
        field.setQuery("SOIL", true);
        TestApp.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("Soil and water", "Soil sampling workshop"), ListNavTest.titles(list.getAdapter()));
        field.setQuery("zzz", true);
        TestApp.waitFor(() -> list.getAdapter().getCount() == 0);

        field.setQuery("keynote", true);
        TestApp.waitFor(() -> list.getAdapter().getCount() == 1);
        // No row view is passed; only position 0 matters for the click.
        list.performItemClick(null, 0, 0);
        TestApp.waitFor(() -> activity.getFragmentManager().findFragmentByTag("nav_sessions"));
    }
}
