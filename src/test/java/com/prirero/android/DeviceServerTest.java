/*
 * Starts the app's HTTP server for its local databases, exchanges a document each way between a
 * plain HTTP client and the app's database handle, then stops the server and checks it no longer
 * answers. The start and stop calls are also expected to record the state in the cbl_http_server
 * preference.
 */
package com.prirero.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.preference.PreferenceManager;

import com.prirero.android.api.PrireRoDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class DeviceServerTest {

    /**
     * The server is expected on this fixed local port; listening() probes the same port.
     */
    private static final String DB_URL = "http://127.0.0.1:54236/" + PrireRoApplication.PRIRERO_DATABASE;

    @Test
    public void servesTheLocalDatabasesOverHttpUntilStopped() throws Exception {
        PrireRoApplication app = PrireRoApplication.getInstance();
        app.startHttpServer(true);
        TestApp.waitFor(() -> listening());
        // The default false means the check passes only if the preference was written.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("cbl_http_server", false));

        PrireRoDatabase db = app.getDeviceServer().openDatabase(PrireRoApplication.PRIRERO_DATABASE, true);
        // Another client writes a document; the app reads it from its own database.
        HttpURLConnection put = (HttpURLConnection) new URL(DB_URL + "/from_client").openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            out.write("{\"note\":\"hello\"}".getBytes(StandardCharsets.UTF_8));
        }
        // 201 Created: the client's PUT made a new document.
        assertEquals(201, put.getResponseCode());
        assertEquals("hello", db.get(Map.class, "from_client").get("note"));

        // The app writes one; the other client reads it.
        Map<String, Object> doc = new HashMap<>();
        doc.put("_id", "from_app");
        doc.put("note", "hi");
        db.create(doc);
        try (InputStream in = new URL(DB_URL + "/from_app").openStream()) {
            assertTrue(new Scanner(in).useDelimiter("\\A").next().contains("\"note\":\"hi\""));
        }

        app.startHttpServer(false);
        TestApp.waitFor(() -> !listening());
        // Default true here, so only a stored false passes.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("cbl_http_server", true));
        try {
            new URL(DB_URL + "/from_app").openStream().close();
            // Reached only if the request succeeded after the stop.
            fail("The server still answers after it was stopped");
        } catch (IOException expected) {
        }
    }

    /**
     * A successful TCP connect counts as listening; the socket is closed at once by the
     * try-with-resources.
     */
    private static boolean listening() {
        try (Socket socket = new Socket("127.0.0.1", 54236)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
