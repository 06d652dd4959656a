/*
 * Robolectric end-to-end test against a backend that TestApp starts once per class. One flow logs
 * in by typing an activation code, then switches events through SyncFragment. It first agrees to
 * blockers and loads a snapshot, then repeats with the snapshot request rewritten to fail, and
 * finally activates an earlier code through ActivateByCodeTask directly. After each step,
 * assertHome checks that the new event is active, its home fragment replaced the last one, and the
 * sync and error fragments are gone.
 */
package com.prirero.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.couchbase.lite.Database;

import com.prirero.android.dto.BlockersInfo;
import com.prirero.android.dto.NodeInfo;
import com.prirero.android.fragments.SyncFragment;
import com.prirero.android.models.MeDocument;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.tasks.ActivateByCodeTask;
import com.prirero.android.utils.ObjectMapperFactory;
import com.squareup.okhttp.Interceptor;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ActivateByCodeTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestApp.startBackend();
    }

    @Test
    public void aCodeReachesItsEventsHomeAndASecondCodeSwitchesEvents() throws Exception {
        PrireRoActivity activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();
        FragmentManager fm = activity.getFragmentManager();
        Fragment login = TestApp.waitFor(() -> fm.findFragmentByTag("login"));
        // The code field sits in whichever pager page is visible, so codeField searches the
        // pager's children.
        EditText code = TestApp.waitFor(() -> codeField((ViewPager) login.getView().findViewById(R.id.pager)));
        code.setText("isnalice");
        // The send editor action submits the typed code.
        code.onEditorAction(EditorInfo.IME_ACTION_SEND);
        Fragment home = assertHome(activity, "isnar16", null);
        assertNull(fm.findFragmentByTag("login"));
        // Pulled from the node's database, not a kickback.
        assertNotNull(PrireRoApplication.getInstance().getActiveEvent().getDeviceDatabase().get(Map.class, "s1"));

        // Summit 2017 has blockers to agree to first, then its pre-calculated database to download.
        SyncFragment.startSyncFragmentWithActCode("smtalice", fm, true);
        AlertDialog blockers = TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(String.valueOf(shadowOf(blockers).getMessage()).contains("terms of use"));
        // Looked up before agreeing, because once home is reached the sync fragment is removed,
        // and assertHome checks that it is gone.
        ProgressBar progress = (ProgressBar) fm.findFragmentByTag("sync").getView().findViewById(R.id.sync_progress);
        blockers.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Fragment summit = assertHome(activity, "summit17", home);
        assertTrue(progress.getProgress() > 0);
        StickyListHeadersListView talks = (StickyListHeadersListView) summit.getView().findViewById(R.id.list);
        TestApp.waitFor(() -> talks.getAdapter().getCount() == 3);
        // Its documents came with the snapshot, whose checkpoint made elsewhere was dropped.
        Database alice = PrireRoApplication.getInstance().getCouchbaseManager().getDatabase("event_summit17_p_alice");
        assertNotNull(alice.getDocument("t1", false, false));
        assertTrue(alice.getCurrentRevisionId("_local/checkpoint").startsWith("2-"));
        assertNull(alice.getDocument("_local/checkpoint", false, false));

        // A snapshot that fails (404) leaves the whole database to replication.
        Interceptor missing = chain -> chain.proceed(chain.request().newBuilder()
                .url(chain.request().urlString().replace(".zip", ".gone")).build());
        // Added to the app's shared client and removed only after the home check, so the whole
        // sync runs with it.
        PrireRoApplication.getInstance().getHttpClient().interceptors().add(missing);
        SyncFragment.startSyncFragmentWithActCode("smtcarol", fm, true);
        // ShadowAlertDialog keeps returning Alice's blockers dialog until a new one shows, so the
        // condition yields only a different dialog.
        TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != blockers ? ShadowAlertDialog.getLatestAlertDialog() : null)
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Passing the summit home makes the check require a new home fragment, since the event id
        // stays the same.
        assertHome(activity, "summit17", summit);
        PrireRoApplication.getInstance().getHttpClient().interceptors().remove(missing);
        Database carol = PrireRoApplication.getInstance().getCouchbaseManager().getDatabase("event_summit17_p_carol");
        assertNotNull(carol.getDocument("t1", false, false));
        // Unlike Alice's snapshot-loaded database, Carol's has no checkpoint revision at all.
        assertNull(carol.getCurrentRevisionId("_local/checkpoint"));

        // Alice's code again: her event is reused, and its snapshot completes the initial load.
        NodeInfo node = ObjectMapperFactory.getObjectMapper().convertValue(Map.of("event_id", "summit17",
                "node_url", TestApp.backend.getUrl(), "activation_code", "smtalice", "blockers_agreed", true), NodeInfo.class);
        // A one-element array lets the anonymous task hand its event back to the wait below.
        PrireRoEvent[] activated = new PrireRoEvent[1];
        new ActivateByCodeTask() {
            @Override
            protected void onBlockersReceived(BlockersInfo blockersInfo) {
            }

            @Override
            protected void onSuccess(PrireRoEvent event) {
                activated[0] = event;
            }
        }.execute(node);
        assertTrue(TestApp.waitFor(() -> activated[0]).getInitialLoadCompleted());
    }

    /**
     * The condition yields the home fragment only once the active event has the given id and the
     * "home" fragment differs from previousHome; with previousHome null, any existing home
     * fragment qualifies. The fragment is returned so the next call can require a newer one.
     */
    private static Fragment assertHome(PrireRoActivity activity, String eventId, Fragment previousHome) throws Exception {
        FragmentManager fm = activity.getFragmentManager();
        Fragment home = TestApp.waitFor(() -> {
            PrireRoEvent event = PrireRoApplication.getInstance().getActiveEvent();
            Fragment f = fm.findFragmentByTag("home");
            return event != null && event.getEventId().equals(eventId) && f != previousHome ? f : null;
        });
        assertEquals(R.id.content_container, home.getId());
        assertNotNull(fm.findFragmentByTag("spotman"));
        assertNull(fm.findFragmentByTag("sync"));
        assertNull(fm.findFragmentByTag("error_dialog"));
        // The me document must record the same event as the last one, with its initial load done.
        PrireRoEvent last = MeDocument.getMeDocument().getLastEvent();
        assertEquals(eventId, last.getEventId());
        assertTrue(last.getInitialLoadCompleted());
        return home;
    }

    /**
     * Checks only the pages the pager holds as children and returns the first visible edittext, or
     * null when none is visible yet.
     */
    private static EditText codeField(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View field = pager.getChildAt(i).findViewById(R.id.edittext);
            if (field != null && field.getVisibility() == View.VISIBLE) {
                return (EditText) field;
            }
        }
        return null;
    }
}
