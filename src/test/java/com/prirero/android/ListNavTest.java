/*
 * Exercises the list navs of the event activated by EventStart: the home's five sessions grouped
 * under date headers, search with its delay, filters that leave nothing and the placeholder button
 * that clears them, a row opening the sessions nav, the news nav's empty placeholder, and done
 * pressed twice on the filters screen. Nav screens are found by fragment tag, the nav id for the
 * list and the nav id plus "-filter" for its filters screen. The search, titles and pickFilters
 * helpers are package-visible; openFilters serves both pickFilters and the last step.
 */
package com.prirero.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prirero.android.fragments.ListNavFragment;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.ui.inflaters.BaseRowInflater;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ListNavTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestApp.startBackend();
    }

    @Test
    public void homeListsSessionsBySearchAndFiltersAndRowsRunTheNavEvents() throws Exception {
        // Returns once the home is shown and the event's person document is in the device
        // database.
        PrireRoActivity activity = EventStart.activate();
        ListNavFragment home = (ListNavFragment) activity.getFragmentManager().findFragmentByTag("home");
        StickyListHeadersListView list = (StickyListHeadersListView) home.getView().findViewById(R.id.list);
        // Rows load after the home appears, so the count is awaited before titles are read.
        TestApp.waitFor(() -> list.getAdapter().getCount() == 5);
        assertEquals(Arrays.asList("Opening keynote", "Soil and water", "Soil sampling workshop", "Field visits", "Closing panel"), titles(list.getAdapter()));
        // Rows 0 and 2 share a header id, so they are grouped under the same day; the header for
        // row 3 shows its date.
        assertEquals(list.getAdapter().getHeaderId(0), list.getAdapter().getHeaderId(2));
        assertEquals("2016-05-11", ((TextView) list.getAdapter().getHeaderView(3, null, list)).getText().toString());

        // Each search is followed by a wait on the count because the results come after the delay
        // that search() idles through.
        search(activity, "PLENARY");
        TestApp.waitFor(() -> list.getAdapter().getCount() == 2);
        search(activity, "zzz");
        TestApp.waitFor(() -> list.getAdapter().getCount() == 0);
        search(activity, "");
        TestApp.waitFor(() -> list.getAdapter().getCount() == 5);

        // An excursion on the first day: nothing matches, and the placeholder's button clears it.
        pickFilters(activity, "nav_home", new int[]{0, 0}, new int[]{1, 0});
        // The home's view is looked up again on each poll, and the title is returned only once the
        // placeholder is visible.
        TextView title = (TextView) TestApp.waitFor(() -> {
            View view = activity.getFragmentManager().findFragmentByTag("home").getView();
            return view != null && view.findViewById(R.id.no_data_title).getVisibility() == View.VISIBLE ? view.findViewById(R.id.no_data_title) : null;
        });
        assertEquals("No session matches", title.getText().toString());
        // The list is taken from the same parent as the title, so it belongs to the home view now
        // shown.
        StickyListHeadersListView shown = (StickyListHeadersListView) ((View) title.getParent()).findViewById(R.id.list);
        assertEquals(0, shown.getAdapter().getCount());

        // Back from the events list's accounts screen over the home, the filters are read again;
        // the button that clears them does nothing until they are.
        FragmentManager fm = activity.getFragmentManager();
        ((ListView) fm.findFragmentByTag("spotman").getView()).performItemClick(null, 0, 0);
        // Clicking the first row of the spotman list opens the events list.
        TestApp.waitFor(() -> fm.findFragmentByTag("events") != null && fm.findFragmentByTag("events").getView() != null);
        activity.getMenu().performIdentifierAction(R.id.menu_accounts, 0);
        TestApp.waitFor(() -> fm.findFragmentByTag("accounts"));
        // The reset makes the wait below see only a toast raised after the return to the home.
        ShadowToast.reset();
        fm.popBackStackImmediate();
        // commitNow removes the events list at once, leaving the home on top before the button is
        // clicked.
        fm.beginTransaction().remove(fm.findFragmentByTag("events")).commitNow();
        ((View) title.getParent()).findViewById(R.id.no_data_button).performClick();
        // The first click only shows the applying-filters toast, its text looked up through
        // TrHelper; the second click clears the filters and all five rows return.
        TestApp.waitFor(() -> TrHelper.getInstance().find("filters.applying_filters").equals(ShadowToast.getTextOfLatestToast()));
        ((View) title.getParent()).findViewById(R.id.no_data_button).performClick();
        TestApp.waitFor(() -> shown.getAdapter().getCount() == 5);

        // The click goes to the wrapped ListView inside the sticky-headers view.
        shown.getWrappedList().performItemClick(null, 0, 0);
        TestApp.waitFor(() -> activity.getFragmentManager().findFragmentByTag("nav_sessions"));

        // A source without rows shows the nothing-found placeholder, whose button runs its events.
        View news = EventStart.openNav(activity, "nav_news").getView();
        // The nav's source has no rows, so the placeholder and its button become visible.
        TestApp.waitFor(() -> news.findViewById(R.id.no_data_button).getVisibility() == View.VISIBLE);
        assertEquals("No news yet", ((TextView) news.findViewById(R.id.no_data_title)).getText().toString());
        news.findViewById(R.id.no_data_button).performClick();
        // The placeholder's button runs its events, which open the search nav.
        TestApp.waitFor(() -> activity.getFragmentManager().findFragmentByTag("nav_search"));

        // Done twice on the filters screen saves and leaves it once.
        EventStart.openNav(activity, "nav_home");
        // The back-stack depth is taken with the home open, so the final assertion shows the
        // filters screen was left exactly once.
        int depth = activity.getFragmentManager().getBackStackEntryCount();
        openFilters(activity, "nav_home");
        // Done is pressed twice in a row; the filters screen must close, the home must resume, and
        // no error dialog may appear.
        activity.getMenu().performIdentifierAction(R.id.menu_done, 0);
        activity.getMenu().performIdentifierAction(R.id.menu_done, 0);
        TestApp.waitFor(() -> activity.getFragmentManager().findFragmentByTag("nav_home-filter") == null);
        TestApp.waitFor(() -> activity.getFragmentManager().findFragmentByTag("nav_home").isResumed());
        assertEquals(depth, activity.getFragmentManager().getBackStackEntryCount());
        assertNull(activity.getFragmentManager().findFragmentByTag("error_dialog"));
    }

    static List<String> titles(ListAdapter adapter) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each adapter item is a Pair whose first member holds the row's title.
            titles.add(((Pair<BaseRowInflater.BaseRowInfo, ?>) adapter.getItem(i)).first.title);
        }
        return titles;
    }

    /**
     * Types the text into the action bar's search field.
     */
    static void search(PrireRoActivity activity, String text) throws Exception {
        // The search item is awaited since the menu may be built after the screen is shown.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(TestApp.waitFor(() -> activity.getMenu().findItem(R.id.menu_search)));
        searchView.setQuery(text, false);
        // One second of main-looper time covers the search's delay so the query takes effect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the search's delay
    }

    /**
     * Opens the filters screen with the action bar's switch, checks the choices (filter, choice)
     * and goes back.
     */
    static void pickFilters(PrireRoActivity activity, String navId, int[]... choices) throws Exception {
        // Each choice is a (filter, choice) pair, turned into a packed child position and then
        // into the list's flat position to click it.
        Fragment filters = openFilters(activity, navId);
        ExpandableListView list = (ExpandableListView) filters.getView().findViewById(R.id.list);
        for (int[] choice : choices) {
            list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(choice[0], choice[1])), 0);
        }
        activity.onBackPressed();
        // Back from the filters screen, the wait ends once its fragment, tagged with the nav id
        // plus "-filter", is gone.
        TestApp.waitFor(() -> activity.getFragmentManager().findFragmentByTag(navId + "-filter") == null);
    }

    private static Fragment openFilters(PrireRoActivity activity, String navId) throws Exception {
        View filtersSwitch = TestApp.waitFor(() -> activity.getMenu().findItem(R.id.menu_filtering_trigger))
                .getActionView().findViewById(R.id.switchForActionBar);
        // The switch is driven by one ACTION_UP touch event at (0, 0) rather than a click.
        filtersSwitch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Returns the filters fragment only once it has a view, so callers can look up its list at
        // once.
        return TestApp.waitFor(() -> {
            Fragment f = activity.getFragmentManager().findFragmentByTag(navId + "-filter");
            return f != null && f.getView() != null ? f : null;
        });
    }
}
