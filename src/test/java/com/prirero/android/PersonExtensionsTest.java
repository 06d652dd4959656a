/*
 * Checks that an event's extensions reach both Mustache templates and app scripts after
 * activation. The template sees them through RenderValues, and scripts see them through
 * context.actpax and require. Each extension must reload when a document of its triggers changes,
 * and all of them must vanish once an event without extensions becomes active. rendered and script
 * read whatever is current on each call, so the test compares their output before and after each
 * change.
 */
package com.prirero.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.couchbase.lite.appscripts.OnScriptExecutedCallBack;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.appscripts.AsExecutor;
import com.prirero.android.fragments.SyncFragment;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.utils.RenderValues;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class PersonExtensionsTest {

    /**
     * Prints each my_sessions title followed by a semicolon, so the output is empty when
     * my_sessions is absent.
     */
    private static final String TEMPLATE = "{{#my_sessions}}{{title}};{{/my_sessions}}";

    @BeforeClass
    public static void startBackend() throws Exception {
        TestApp.startBackend();
    }

    @Test
    public void extensionsReachTemplatesAndScriptsAndReloadOnTheirTriggersUntilTheEventChanges() throws Exception {
        PrireRoActivity activity = EventStart.activate();
        // waitFor polls rendered, which returns null while the output is still empty.
        assertEquals("Closing panel;Field visits;Opening keynote;Soil and water;Soil sampling workshop;",
                TestApp.waitFor(() -> rendered()));
        // A raw source publishes only the rows of its response.
        List<Map<String, Object>> people = (List<Map<String, Object>>) new RenderValues().get("people");
        assertEquals(2, people.size());
        assertEquals("person", ((Map<?, ?>) people.get(0).get("doc")).get("type"));

        // "5:2:function" means five sessions, two people, and a util module whose stamp is a
        // function.
        assertEquals("5:2:function", String.valueOf(script("context.actpax.get('my_sessions').length + ':'"
                + " + context.actpax.get('people').length + ':' + typeof require('lib/util').stamp")));

        // A change to a document of the source's triggers reloads it.
        PrireRoDatabase isnar = PrireRoApplication.getInstance().getActiveEvent().getDeviceDatabase();
        Map<String, Object> session = isnar.get(Map.class, "s4");
        session.put("title", "Zoning debate");
        isnar.update(session);
        // Each poll moves the main looper 600 ms ahead so a delayed reload can fire; the renamed
        // session is expected last in the output.
        TestApp.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            return rendered() != null && rendered().endsWith("Zoning debate;");
        });

        // Summit 2017 has no extensions: the old ones and their receivers are gone.
        SyncFragment.startSyncFragmentWithActCode("smtalice", activity.getFragmentManager(), true);
        // The latest alert dialog must be accepted with its positive button before the summit sync
        // can finish.
        AlertDialog blockers = TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog());
        blockers.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(() -> activity.getFragmentManager().findFragmentByTag("sync") == null);
        assertEquals("summit17", PrireRoApplication.getInstance().getActiveEvent().getEventId());
        // After the switch, a change to an ISNAR document and two seconds of looper time must
        // still render nothing, so no receiver from the old event reloads it.
        assertNull(rendered());
        session = isnar.get(Map.class, "s4");
        session.put("title", "Moved again");
        isnar.update(session);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(rendered());
        assertTrue(new RenderValues().isEmpty());
        // Nor do scripts see them, nor the modules of ISNAR's appscripts document.
        assertEquals("null", script("context.actpax.get('my_sessions')"));
        // A failed require reaches onErrorResult, which stores the Throwable.
        assertTrue(script("require('lib/util')") instanceof Throwable);
    }

    /**
     * The value the script calls back with, or its error.
     */
    private static Object script(String expression) throws Exception {
        AtomicReference<Object> seen = new AtomicReference<>();
        // The expression is wrapped in a script function that calls back with its string value;
        // whichever callback fires fills seen, and waitFor polls until it is set.
        new AsExecutor().runScript("function (context, params, callback) { callback(null, String(" + expression + ")); }",
                null, "actpax", new OnScriptExecutedCallBack() {
                    @Override
                    protected void onSuccessResult(Object resultObj) {
                        seen.set(resultObj);
                    }

                    @Override
                    protected void onErrorResult(Throwable error) {
                        seen.set(error);
                    }
                });
        return TestApp.waitFor(() -> seen.get());
    }

    private static String rendered() {
        String text = MustacheHelper.execute(TEMPLATE, new RenderValues());
        // Empty output becomes null, so waitFor keeps polling and assertNull can state that
        // nothing is published.
        return text.isEmpty() ? null : text;
    }
}
