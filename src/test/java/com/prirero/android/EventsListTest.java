/*
 * Drives the events list end to end in one Robolectric test: two events are saved into the
 * MeDocument before the activity starts, then the test logs in through the login screen's
 * third-party page and checks the list's two pages, their empty placeholders, account removal,
 * search, event removal, installing an invitation and opening an installed event. Page 0 holds the
 * installed events and page 1 the invitations. The private helpers poll through TestApp.waitFor,
 * so each step waits for the fragment, dialog or rows it needs. ShadowAlertDialog's latest dialog
 * is shared between steps, which is why confirm resets it after each click.
 */
package com.prirero.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prirero.android.fragments.AccountsFragment;
import com.prirero.android.models.MeDocument;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.utils.ObjectMapperFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The events list reached by third-party logins, with two installed events, its empty states,
 * accounts, search, removal, installing an invitation and opening an event.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class EventsListTest {

    /**
     * Runs once before the test so that the backend is up before the activity is built.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        TestApp.startBackend();
    }

    @Test
    public void listsSearchesRemovesInstallsAndOpensWithItsEmptyStates() throws Exception {
        // Both events get the backend's URL as their node URL from event(), and are saved before
        // the activity is built so that the list finds them when it first loads.
        MeDocument me = MeDocument.getMeDocument();
        me.putEvent(event("isnar16", "p_bob", "ISNAR 2016"));
        me.putEvent(event("summit17", "p_carol", "Summit 2017"));
        me.saveMeDocument();
        // setup() takes the activity through create, start and resume, so its fragment manager is
        // ready for the polling below.
        PrireRoActivity activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();
        FragmentManager fm = activity.getFragmentManager();

        // Dave's login has no invitation; its button opens the accounts, where removing him
        // leaves the no-account state.
        Fragment events = login(fm, null, "dave", "dave-pass");
        // The titles are sorted before they are compared, so the expected string lists them
        // alphabetically whatever order the rows are laid out in.
        waitForRows(events, 0, "[ISNAR 2016, Summit 2017]");
        // This account has no invitations, so page 1 shows its placeholder, and that placeholder's
        // button opens the accounts screen.
        error(events, 1, "No invitations").performClick();
        ListView accounts = (ListView) TestApp.waitFor(() -> fm.findFragmentByTag("accounts")).getView();
        assertEquals("Dave Dubois", accounts.getAdapter().getItem(0));
        // Clicking the only account row asks for a confirmation; the test then waits on the
        // MeDocument itself, not on the list, to know the removal happened.
        accounts.performItemClick(null, 0, 0);
        confirm();
        TestApp.waitFor(() -> MeDocument.getMeDocument().getAccounts().isEmpty());
        // Back, as Activity.onBackPressed does it (Robolectric's only finishes the activity).
        fm.popBackStackImmediate();
        // The placeholder's button is kept so that it can start the second login once an account
        // is back.
        View add = error(events, 1, "No accounts");

        // An email account (as its activation link leaves it) and Alice's login.
        me = MeDocument.getMeDocument();
        // The account goes straight into the accounts map under its own id, converted by the
        // shared ObjectMapper from a plain map of id, type and token.
        me.getAccounts().put("carol@example.com", ObjectMapperFactory.getObjectMapper().convertValue(
                Map.of("id", "carol@example.com", "type", "Email", "token", "tok-carol"), MeDocument.AccountType.class));
        me.saveMeDocument();
        add.performClick();
        // Passing the old events fragment makes login wait for a new instance instead of returning
        // the one already on screen.
        events = login(fm, events, "alice", "alice-pass");
        // The invitations page is expected to show two Summit 2017 rows at this point.
        waitForRows(events, 1, "[ISNAR 2016, Summit 2017, Summit 2017]");

        // The accounts screen reloads the lists, and the user is back before the loads end: each row once.
        activity.getMenu().performIdentifierAction(R.id.menu_accounts, 0);
        // The reload is started and the back stack is popped at once, so the loads finish while
        // the events list is showing again.
        TestApp.waitFor(() -> (AccountsFragment) fm.findFragmentByTag("accounts")).reloadEventList();
        fm.popBackStackImmediate();
        waitForRows(events, 1, "[ISNAR 2016, Summit 2017, Summit 2017]");
        // Twenty rounds of idling the main looper with a 100 ms sleep, about two seconds, let late
        // results arrive; the check after the loop shows that they added no duplicate rows.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        waitForRows(events, 1, "[ISNAR 2016, Summit 2017, Summit 2017]");

        events.getView().findViewById(R.id.search_button).performClick();
        ((SearchView) activity.getMenu().findItem(R.id.search).getActionView()).setQuery("isn", false);
        // Both pages are filtered by the query, so each shows only the ISNAR 2016 row.
        waitForRows(events, 0, "[ISNAR 2016]");
        waitForRows(events, 1, "[ISNAR 2016]");
        // Back closes the search, and both pages go back to all their rows.
        activity.onBackPressed();
        waitForRows(events, 1, "[ISNAR 2016, Summit 2017, Summit 2017]");

        // Removing the active event when it shows no home.
        for (PrireRoEvent installed : MeDocument.getMeDocument().getEvents().values()) {
            // summit17 is found among the installed events and made the active event before it is
            // removed.
            if (installed.getEventId().equals("summit17")) {
                PrireRoApplication.getInstance().setActiveEvent(installed);
            }
        }
        // A long click on the installed row asks for confirmation; confirming it removes the
        // event, leaving one installed event and no active event.
        row(events, 0, "Summit 2017").performLongClick();
        confirm();
        waitForRows(events, 0, "[ISNAR 2016]");
        assertEquals(1, MeDocument.getMeDocument().getEvents().size());
        assertNull(PrireRoApplication.getInstance().getActiveEvent());

        // Installing an invitation starts its sync; cancelling its blockers comes back here.
        row(events, 1, "Summit 2017").performClick();
        // Clicking an invitation row installs it and opens the sync screen, which then shows a
        // dialog of blockers.
        TestApp.waitFor(() -> fm.findFragmentByTag("sync"));
        AlertDialog blockers = TestApp.waitFor(() -> (AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
        // The negative button cancels the sync, and the test waits until the sync fragment is
        // gone.
        blockers.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestApp.waitFor(() -> fm.findFragmentByTag("sync") == null);

        // Opening an installed event loads it (the sync screen may come and go quickly) into its home.
        row(events, 0, "ISNAR 2016").performClick();
        // Both conditions are checked in one poll because the sync screen may show briefly between
        // the events list and the home.
        TestApp.waitFor(() -> fm.findFragmentByTag("events") == null && fm.findFragmentByTag("home") != null);
        assertEquals("isnar16", PrireRoApplication.getInstance().getActiveEvent().getEventId());
    }

    /**
     * Builds the event from a snake_case map through the shared ObjectMapper; the shortcode is the
     * first three characters of the id, so "isnar16" gives "isn", and an id shorter than three
     * characters makes substring throw.
     */
    private static PrireRoEvent event(String eventId, String personId, String title) {
        return ObjectMapperFactory.getObjectMapper().convertValue(Map.of("event_id", eventId, "person_id", personId,
                "node_url", TestApp.backend.getUrl(), "event_doc", Map.of("title", title),
                "manifest", Map.of(), "shortcode", eventId.substring(0, 3)), PrireRoEvent.class);
    }

    /**
     * Logs in on the login screen's third-party page; returns the events list it opens.
     */
    private static Fragment login(FragmentManager fm, Fragment previous, String user, String password) throws Exception {
        // Waits for the login screen and then for its pager's adapter, since its pages don't exist
        // before the adapter is set.
        Fragment login = TestApp.waitFor(() -> fm.findFragmentByTag("login"));
        ViewPager pager = (ViewPager) login.getView().findViewById(R.id.pager);
        TestApp.waitFor(() -> pager.getAdapter() != null);
        // Page index 2 is the third-party login page, whose child fragment is tagged "page2".
        pager.setCurrentItem(2);
        TestApp.waitFor(() -> login.getChildFragmentManager().findFragmentByTag("page2")).getView().findViewById(R.id.button).performClick();
        // The page's button opens a dialog fragment tagged "tpl_dialog"; its fields are found by
        // their view tags "user" and "password".
        DialogFragment form = TestApp.waitFor(() -> (DialogFragment) fm.findFragmentByTag("tpl_dialog"));
        View root = TestApp.waitFor(() -> form.getDialog()).getWindow().getDecorView();
        ((EditText) root.findViewWithTag("user")).setText(user);
        ((EditText) root.findViewWithTag("password")).setText(password);
        ((AlertDialog) form.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Returns only an events fragment that differs from the previous one and already has a
        // view, so callers can read its pages at once.
        return TestApp.waitFor(() -> {
            Fragment events = fm.findFragmentByTag("events");
            return events != previous && events != null && events.getView() != null ? events : null;
        });
    }

    private static View page(Fragment events, int page) {
        // Each page is a child fragment of the events fragment, tagged "page" followed by its
        // index.
        return events.getChildFragmentManager().findFragmentByTag("page" + page).getView();
    }

    /**
     * Only rows laid out as children of the RecyclerView are read, and the list must also be
     * shown, so a hidden list with the right rows doesn't pass.
     */
    private static void waitForRows(Fragment events, int page, String titles) throws Exception {
        TestApp.waitFor(() -> {
            RecyclerView list = (RecyclerView) page(events, page).findViewById(R.id.list);
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < list.getChildCount(); i++) {
                shown.add(((TextView) list.getChildAt(i)).getText().toString());
            }
            Collections.sort(shown);
            return list.isShown() && shown.toString().equals(titles);
        });
    }

    private static View row(Fragment events, int page, String title) throws Exception {
        // Returns the first laid-out row whose text equals the title, or null so that the wait
        // keeps polling.
        return TestApp.waitFor(() -> {
            RecyclerView list = (RecyclerView) page(events, page).findViewById(R.id.list);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (((TextView) list.getChildAt(i)).getText().toString().equals(title)) {
                    return list.getChildAt(i);
                }
            }
            return null;
        });
    }

    private static View error(Fragment events, int page, String title) throws Exception {
        // The page is checked for null first because it may not be added yet; then its error view
        // must be shown with the expected placeholder title.
        TestApp.waitFor(() -> page(events, page) != null && page(events, page).findViewById(R.id.error).isShown()
                && title.equals(((TextView) page(events, page).findViewById(R.id.no_data_title)).getText().toString()));
        // The placeholder's button is returned so that the caller can click it.
        return page(events, page).findViewById(R.id.no_data_button);
    }

    private static void confirm() throws Exception {
        AlertDialog dialog = TestApp.waitFor(() -> (AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Without the reset, the next confirm would find this same dialog and click it again
        // instead of waiting for a new one.
        ShadowAlertDialog.reset();
    }
}
