package com.prirero.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;

import com.couchbase.lite.replicator.Replication;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.models.MeDocument;
import com.prirero.android.models.NavEvent;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.RenderValues;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class NavFunctionsTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestApp.startBackend();
    }

    /**
     * The app started on ISNAR 2016's home, as a launch after a completed activation of Alice
     * leaves it: her event, with its data pulled from the node, last in the me document.
     */
    static PrireRoActivity startOnHome() throws Exception {
        PrireRoApplication app = PrireRoApplication.getInstance();
        Map<String, Object> act = ObjectMapperFactory.getObjectMapper().readValue(
                EventStart.backend("POST", "/api/v1/events/isnar16/activate", "{\"code\":\"isnalice\"}"), Map.class);
        // The activation response names its keys authentication_key and app_manifest; copies go
        // under auth_key and manifest, together with the backend URL as node_url and the completed
        // flag, so that the converted event carries them.
        act.put("auth_key", act.get("authentication_key"));
        act.put("manifest", act.get("app_manifest"));
        act.put("node_url", TestApp.backend.getUrl());
        act.put("initial_load_completed", true);
        PrireRoEvent event = ObjectMapperFactory.getObjectMapper().convertValue(act, PrireRoEvent.class);
        PrireRoDatabase db = app.getDeviceServer().openDatabase(PrireRoApi.getEventLocalDatabaseName(event), true);
        // A one-shot pull from the node's database into the event's local one; waitFor polls until
        // the replication stops running, so the documents are local before the activity opens.
        Replication pull = new Replication(app.getCouchbaseManager().getDatabase(db.getName()),
                new URL(PrireRoApi.getNodeDatabaseUrl(event)), Replication.Direction.PULL);
        pull.start();
        TestApp.waitFor(() -> !pull.isRunning());
        // The me document names the event as the last one and is saved before the activity is
        // built, so the launch finds it.
        MeDocument me = MeDocument.getMeDocument();
        me.putEvent(event);
        me.setLastEvent(event);
        me.saveMeDocument();
        PrireRoActivity activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();
        // Returns only once the home fragment has been added.
        TestApp.waitFor(() -> activity.getFragmentManager().findFragmentByTag(FragmentHelper.HOME_TAG));
        return activity;
    }

    /**
     * Runs the target as a click's nav event on the visible activity.
     */
    static void run(String target, RenderValues values) {
        // Only the target key is given, so the event is built from the URL alone.
        NavEvent event = ObjectMapperFactory.getObjectMapper().convertValue(Collections.singletonMap("target", target), NavEvent.class);
        // The values fill the target's Mustache placeholders, as {{name}} becomes Alice in the
        // alert title below.
        NavEventsUtils.runEvents(Collections.singletonList(event), values, PrireRoApplication.getInstance());
    }

    static AlertDialog alert(String title) throws Exception {
        return TestApp.waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Only a showing dialog whose title matches ends the poll, so an older or differently
            // titled dialog keeps it going; the title is a CharSequence, hence String.valueOf.
            return dialog != null && dialog.isShowing() && title.equals(String.valueOf(shadowOf(dialog).getTitle())) ? dialog : null;
        });
    }

    @Test
    public void navEventsShowAlertsAndOpenShowAndPresentNavs() throws Exception {
        PrireRoActivity activity = startOnHome();
        FragmentManager fm = activity.getFragmentManager();

        // opennav of a document that isn't stored: the query alone.
        run("prirero://opennav?_id=nav_extra&type=ListNav&title=Extra", new RenderValues());
        // nav_extra is not stored, so its title and type come from the query; depth 1 means one
        // back stack entry above home.
        assertEquals("Extra", top(activity, "nav_extra", 1).getNavDoc().getTitle());

        // alert: rendered title, buttons that run their events; opennav: the stored document
        // with the query's values over it.
        RenderValues values = new RenderValues();
        values.put("name", "Alice");
        // Inside the button's target the ampersand is written as %26, so it stays within the outer
        // query's buttons value instead of ending it.
        run("prirero://alert?title=Hi%20{{name}}&message=Welcome&buttons=[{\"title\":\"More\",\"on\":"
                + "[{\"target\":\"prirero://opennav?_id=nav_home%26title=More\"}]}]", values);
        AlertDialog dialog = alert("Hi Alice");
        assertEquals("Welcome", String.valueOf(shadowOf(dialog).getMessage()));
        // The positive button runs the More button's events, opening nav_home over nav_extra,
        // hence depth 2.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        NavFragment<?> more = top(activity, "nav_home", 2);
        assertEquals("More", more.getNavDoc().getTitle());
        assertEquals("ListNav", more.getNavDoc().getNavType().name());

        // shownav: back to the named nav; hidespotman: the drawer closes.
        run("prirero://shownav?_id=nav_extra", new RenderValues());
        // shownav returns to the existing nav_extra, so the depth falls back to 1.
        top(activity, "nav_extra", 1);
        activity.openSlidingPanes();
        drawer(activity, true);
        run("prirero://hidespotman", new RenderValues());
        drawer(activity, false);

        // presentnav: clears the back stack and closes the drawer before opening.
        activity.openSlidingPanes();
        drawer(activity, true);
        run("prirero://presentnav?_id=nav_home&title=Fresh", new RenderValues());
        // Depth 1 with nav_home on top, although nav_extra was open before, shows that the back
        // stack was cleared.
        assertEquals("Fresh", top(activity, "nav_home", 1).getNavDoc().getTitle());
        drawer(activity, false);

        // shownav home: the whole back stack goes.
        run("prirero://shownav?_id=nav_home", new RenderValues());
        // Showing the home nav must empty the back stack, after which the home fragment is the top
        // one.
        TestApp.waitFor(() -> fm.getBackStackEntryCount() == 0);
        assertSame(fm.findFragmentByTag(FragmentHelper.HOME_TAG), FragmentHelper.getTopFragment(activity));

        // An alert for the conversation screen shows over that screen only.
        run("prirero://alert?title=Not%20here&nav_conversation=1", new RenderValues());
        run("prirero://opennav?_id=nav_conversation&type=ListNav&title=Chat", new RenderValues());
        top(activity, "nav_conversation", 1);
        run("prirero://alert?title=Chat&nav_conversation=1", new RenderValues());
        alert("Chat");
        // getShownDialogs lists every dialog shown so far in the test, so the check covers the
        // earlier alert as well as the current one.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertNotEquals("Not here", String.valueOf(shadowOf(shown).getTitle()));
        }
    }

    /**
     * Lets the drawer's slide run to its end, drawing frames as the screen would.
     */
    private static void drawer(PrireRoActivity activity, boolean open) {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // At most 100 frames of 20 ms each, two seconds of looper time; computeScroll moves the
        // slide forward each frame, since idling the looper alone does not.
        for (int i = 0; i < 100 && activity.isNavDrawerOpen() != open; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertEquals(open, activity.isNavDrawerOpen());
    }

    /**
     * Matches only a resumed top fragment with the given tag and an exact back stack depth, so a
     * stale fragment from a previous step cannot satisfy the wait.
     */
    private static NavFragment<?> top(PrireRoActivity activity, String tag, int depth) throws Exception {
        return TestApp.waitFor(() -> {
            Fragment top = FragmentHelper.getTopFragment(activity);
            return top != null && tag.equals(top.getTag()) && top.isResumed()
                    && activity.getFragmentManager().getBackStackEntryCount() == depth ? (NavFragment<?>) top : null;
        });
    }
}
