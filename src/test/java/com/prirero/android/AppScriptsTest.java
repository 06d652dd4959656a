package com.prirero.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.couchbase.lite.appscripts.OnScriptExecutedCallBack;
import com.prirero.android.appscripts.AsExecutor;
import com.prirero.android.appscripts.context.AsDevice;
import com.prirero.android.appscripts.context.AsEvent;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.models.AppScripts;
import com.prirero.android.models.NavEvent;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.RenderValues;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class AppScriptsTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestApp.startBackend();
    }

    @Test
    public void runscriptRunsModulesOnTheContextAndHooksFollowTheAppscriptsDocument() throws Exception {
        PrireRoActivity activity = EventStart.activate();
        // A freshly created instance is expected to read the 'loads' count, so these values are
        // shared beyond a single AsEvent object.
        AsEvent shared = new AsEvent();
        TestApp.waitFor(() -> shared.get("loads"));
        assertEquals(1, ((Number) shared.get("loads")).intValue());

        // A failing script and a missing path are only logged; the next script still runs.
        runScript(activity, "demo/fail", "{}");
        runScript(activity, "missing/path", "{}");
        runScript(activity, "demo/run", "{\"docId\":\"as_doc\"}");
        Map<String, Object> doc = TestApp.waitFor(() -> localDoc("as_doc"));
        assertEquals(AsDevice.id + "@isnar16", doc.get("by"));
        // The node URL is the backend's URL plus the event's API path, so the script context must
        // carry the live backend address.
        assertEquals(TestApp.backend.getUrl() + "/api/v1/events/isnar16", doc.get("node"));

        // The callback gets the stored document; the cleared timeout never fires.
        AtomicReference<Object> outcome = new AtomicReference<>();
        new AsExecutor().runScript(AppScripts.getInstance().getJsSourceCode("demo/run"),
                Collections.singletonMap("docId", (Object) "as_doc2"), "demo/run", new OnScriptExecutedCallBack() {
                    @Override
                    protected void onSuccessResult(Object resultObj) {
                        outcome.set(resultObj);
                    }

                    @Override
                    protected void onErrorResult(Throwable error) {
                        // Storing the error as well lets the wait end, and the instanceof check
                        // below then fails with the error text as its message.
                        outcome.set(error);
                    }
                });
        TestApp.waitFor(() -> outcome.get());
        assertTrue(String.valueOf(outcome.get()), outcome.get() instanceof Map);
        // The result's _id echoes the docId parameter, which shows the params reached the script.
        assertEquals("as_doc2", ((Map<?, ?>) outcome.get()).get("_id"));

        // A changed appscripts document reaches the app: unload, then load, and require() reads
        // the new modules.
        Map<String, Object> scripts = ObjectMapperFactory.getObjectMapper().readValue(
                EventStart.backend("GET", "/event_isnar16/appscripts", null), Map.class);
        Map<String, Object> lib = (Map<String, Object>) scripts.get("lib");
        // The new util module returns 'v2:' plus the event id, so the next run should stamp
        // 'v2:isnar16'.
        lib.put("util", "exports.stamp = function (ctx) { return 'v2:' + ctx.event.id; };");
        EventStart.backend("PUT", "/event_isnar16/appscripts", ObjectMapperFactory.getObjectMapper().writeValueAsString(scripts));
        TestApp.waitFor(() -> shared.get("unloads"));
        // Waiting for loads to reach 2 after an unload confirms the app reloaded rather than kept
        // the old modules.
        TestApp.waitFor(() -> ((Number) shared.get("loads")).intValue() == 2);
        runScript(activity, "demo/run", "{\"docId\":\"as_doc3\"}");
        assertEquals("v2:isnar16", TestApp.waitFor(() -> localDoc("as_doc3")).get("by"));
        assertNull(localDoc("missing"));
    }

    /**
     * Builds one runscript NavEvent from a JSON target string; quotes in params are
     * backslash-escaped for the JSON literal, so a value like {"docId":"as_doc"} survives inside
     * the target. Params are not URL-encoded.
     */
    private static void runScript(PrireRoActivity activity, String path, String params) throws Exception {
        NavEvent event = ObjectMapperFactory.getObjectMapper().readValue(
                "{\"target\": \"prirero://runscript?path=" + path + "&params=" + params.replace("\"", "\\\"") + "\"}", NavEvent.class);
        List<NavEvent> events = Collections.singletonList(event);
        NavEventsUtils.runEvents(events, new RenderValues(), activity);
    }

    /**
     * Any read failure, a missing document included, becomes null, which waitFor treats as not
     * ready yet and the final assertNull relies on.
     */
    private static Map<String, Object> localDoc(String id) {
        try {
            return PrireRoApplication.getInstance().getActiveEvent().getDeviceDatabase().get(Map.class, id);
        } catch (Exception e) {
            return null;
        }
    }
}
