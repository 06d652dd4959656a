/*
 * Opens the sessions nav after activation and checks its day pages. Each day's groups come from a
 * SessionsModelAdapter, and a master session is expanded to show its child. A second day is
 * reached by clicking the days strip. Search and filters narrow the groups, and an empty result
 * shows a placeholder whose button clears the filters. day fetches the fragment in
 * sessions_container on every call, so the current page is found after the day or the filters
 * change.
 */
package com.prirero.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.prirero.android.adapters.SessionsModelAdapter;
import com.prirero.android.fragments.SessionsListFragment;
import com.prirero.android.fragments.SessionsNavFragment;
import com.prirero.android.ui.inflaters.BaseRowInflater;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class SessionsNavTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestApp.startBackend();
    }

    @Test
    public void daysShowTheirSessionsBySearchAndFiltersAndSessionsRunTheNavEvents() throws Exception {
        PrireRoActivity activity = EventStart.activate();
        SessionsNavFragment nav = EventStart.openNav(activity, "nav_sessions");
        ExpandableListView day1 = day(nav);
        assertEquals(Arrays.asList("Opening keynote", "Soil and water"), groups(day1));
        // The master session is expanded by its mapping and shows its child.
        assertFalse(day1.isGroupExpanded(0));
        assertTrue(day1.isGroupExpanded(1));
        assertEquals("Soil sampling workshop", ((SessionsModelAdapter) day1.getExpandableListAdapter()).getChild(1, 0).first.title);

        ViewGroup days = (ViewGroup) nav.getView().findViewById(R.id.days);
        // Two day buttons; clicking the second shows day two's groups.
        assertEquals(2, days.getChildCount());
        days.getChildAt(1).performClick();
        ExpandableListView day2 = day(nav);
        assertEquals(Arrays.asList("Field visits", "Closing panel"), groups(day2));

        ListNavTest.search(activity, "zzz");
        TestApp.waitFor(() -> day2.getExpandableListAdapter().getGroupCount() == 0);
        // An empty search restores both groups of day two.
        ListNavTest.search(activity, "");
        TestApp.waitFor(() -> day2.getExpandableListAdapter().getGroupCount() == 2);

        // No science on the second day: the placeholder's button clears the filters.
        ListNavTest.pickFilters(activity, "nav_sessions", new int[]{0, 2});
        View button = TestApp.waitFor(() -> {
            // The view can be null while the page is rebuilt; the button is looked up in the
            // list's parent because it sits beside the list.
            View b = nav.getView() == null ? null : ((View) day(nav).getParent()).findViewById(R.id.no_data_button);
            return b != null && b.getVisibility() == View.VISIBLE ? b : null;
        });
        button.performClick();
        // Pressing the button clears the filters, so both groups return.
        TestApp.waitFor(() -> day(nav).getExpandableListAdapter().getGroupCount() == 2);

        ExpandableListView list = day(nav);
        list.performItemClick(null, 0, 0);
        TestApp.waitFor(() -> activity.getFragmentManager().findFragmentByTag("nav_search"));
    }

    private static ExpandableListView day(SessionsNavFragment nav) throws Exception {
        return TestApp.waitFor(() -> {
            SessionsListFragment day = (SessionsListFragment) nav.getChildFragmentManager().findFragmentById(R.id.sessions_container);
            return day != null && day.getView() != null ? (ExpandableListView) day.getView().findViewById(R.id.list) : null;
        });
    }

    private static List<String> groups(ExpandableListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            // Each group is a Pair whose first element holds the row's info; only its title is
            // collected.
            titles.add(((Pair<BaseRowInflater.BaseRowInfo, ?>) list.getExpandableListAdapter().getGroup(i)).first.title);
        }
        return titles;
    }
}
