/*
 * Exercises three data functions as nav events on the home screen: cachefile downloading a file
 * from the backend, onetimereplication pulling chosen documents, and runscript. Outcomes are read
 * from alerts fired by each call's Success or Fail events, and the back stack count shows whether
 * a loading screen was left behind or the screen on top was disturbed.
 */
package com.prirero.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.services.ServiceManager;
import com.prirero.android.utils.RenderValues;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class DataFunctionsTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestApp.startBackend();
    }

    @Test
    public void cachefileOnetimereplicationAndRunscriptRunFromNavEvents() throws Exception {
        PrireRoActivity activity = NavFunctionsTest.startOnHome();
        String url = TestApp.backend.getUrl() + "/event_isnar16/guide/guide.pdf";

        // cachefile: the loading screen, then the Success events with cached_uri (the nested
        // template kept by a delimiter change); a failed download runs the Fail events.
        NavFunctionsTest.run("{{=<% %>=}}prirero://cachefile?url=" + url + "&loading_title=Guide&on=[{\"type\":\"Success\","
                + "\"target\":\"prirero://alert?title=cached%26message={{cached_uri}}\"}]", new RenderValues());
        AlertDialog cached = NavFunctionsTest.alert("cached");
        byte[] pdf;
        // The file is fetched straight from the backend to compare bytes with the cached copy.
        try (InputStream in = new URL(url).openStream()) {
            pdf = in.readAllBytes();
        }
        // The alert's message is the cached file's URI, turned back into a path to read.
        assertArrayEquals(pdf, Files.readAllBytes(new File(URI.create(String.valueOf(shadowOf(cached).getMessage()))).toPath()));
        // An empty back stack means the loading screen was removed after success.
        assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());
        cached.dismiss();

        // Without the loading screen (show_hud=false), the screen on top stays, on success and on failure.
        NavFunctionsTest.run("prirero://opennav?_id=nav_extra&type=ListNav&title=Extra", new RenderValues());
        TestApp.waitFor(() -> activity.getFragmentManager().getBackStackEntryCount() == 1);
        NavFunctionsTest.run("prirero://cachefile?url=" + url + "&show_hud=false&on=[{\"type\":\"Success\","
                + "\"target\":\"prirero://alert?title=quiet\"}]", new RenderValues());
        NavFunctionsTest.alert("quiet").dismiss();
        // The '.missing' suffix makes the download fail, which must run the Fail events.
        NavFunctionsTest.run("prirero://cachefile?url=" + url + ".missing&show_hud=false&on=[{\"type\":\"Fail\","
                + "\"target\":\"prirero://alert?title=failed\"}]", new RenderValues());
        NavFunctionsTest.alert("failed").dismiss();
        NavFunctionsTest.run("prirero://onetimereplication?document_ids=[\"nowhere\"]&show_hud=false&success_on_exists=false"
                + "&on=[{\"type\":\"Fail\",\"target\":\"prirero://alert?title=missing\"}]", new RenderValues());
        NavFunctionsTest.alert("missing").dismiss();
        // Still one entry: none of the show_hud=false calls pushed or popped a screen, failures
        // included.
        assertEquals(1, activity.getFragmentManager().getBackStackEntryCount());

        // onetimereplication: a document new on the node, with the event's replication asleep.
        ServiceManager.getInstance().sleep();
        EventStart.backend("PUT", "/event_isnar16/handout", "{\"type\":\"file\",\"title\":\"Handout\"}");
        NavFunctionsTest.run("prirero://onetimereplication?document_ids=[\"handout\"]&success_on_exists=false"
                + "&on=[{\"type\":\"Success\",\"target\":\"prirero://alert?title=pulled\"}]", new RenderValues());
        NavFunctionsTest.alert("pulled").dismiss();
        PrireRoDatabase db = PrireRoApplication.getInstance().getActiveEvent().getDeviceDatabase();
        assertEquals("Handout", db.get(Map.class, "handout").get("title"));
        // The document is now local; this call must still report success.
        NavFunctionsTest.run("prirero://onetimereplication?document_ids=[\"handout\"]&show_hud=false&success_on_exists=false"
                + "&on=[{\"type\":\"Success\",\"target\":\"prirero://alert?title=present\"}]", new RenderValues());
        NavFunctionsTest.alert("present");
        assertEquals(1, activity.getFragmentManager().getBackStackEntryCount());

        // runscript: the app script runs with its parameters.
        NavFunctionsTest.run("prirero://runscript?path=greet&params={\"name\":\"Ann\"}", new RenderValues());
        // The script's console output is logged under the AsConsole tag, so the log line proves it
        // ran with name Ann.
        TestApp.waitFor(() -> ShadowLog.getLogsForTag("AsConsole").stream().anyMatch(log -> log.msg.equals("hello Ann")));
    }
}
