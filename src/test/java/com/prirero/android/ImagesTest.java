/*
 * Checks how the app's image loader handles credentials and local attachments. A socket server on
 * a free port answers every request with the same PNG and records each request's header lines. The
 * test loads an image before any event is active, then makes active an event whose node URL is
 * that server and whose device database holds a logo attachment. It asserts that images under the
 * database's URL come from the database, that the event's ID and auth key reach the node's host,
 * and that a different host name on the same port gets no X- headers.
 */
package com.prirero.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.models.PrireRoEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ImagesTest {

    /**
     * Base64 PNG used both as the server's response body and as the attachment's inline data.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==";

    /**
     * Serves the PNG to every request, keeping each request's header lines.
     */
    private static ServerSocket imageServer(List<String> headers) throws Exception {
        // Port 0 lets the system pick a free port, which callers read back with getLocalPort.
        ServerSocket server = new ServerSocket(0);
        byte[] png = Base64.getDecoder().decode(PNG);
        Thread thread = new Thread(() -> {
            // Once the server socket is closed, accept throws, the exception is ignored and the
            // loop condition ends the thread.
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    // Header lines are read up to the empty line that ends them; ISO-8859-1 maps
                    // each byte to one character.
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
                    for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                        headers.add(line);
                    }
                    // Content-Length and Connection: close tell the client where the body ends;
                    // the socket itself is closed by the try-with-resources block.
                    socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: image/png\r\nContent-Length: " + png.length
                            + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                    socket.getOutputStream().write(png);
                } catch (Exception ignored) {
                }
            }
        });
        // A daemon thread doesn't keep the JVM running after the tests.
        thread.setDaemon(true);
        thread.start();
        return server;
    }

    @Test
    public void imagesCarryTheEventsAuthToItsNodeOnlyAndLocalOnesComeFromTheDatabase() throws Exception {
        PrireRoApplication app = PrireRoApplication.getInstance();
        // A copy-on-write list because the server thread adds lines while the test thread clears
        // and reads them.
        List<String> headers = new CopyOnWriteArrayList<>();
        try (ServerSocket server = imageServer(headers)) {
            String node = "http://127.0.0.1:" + server.getLocalPort();

            // Before any event is active, images load without credentials.
            TestApp.waitFor(() -> ImageLoader.getInstance().isInited());
            assertNotNull(ImageLoader.getInstance().loadImageSync(node + "/before.png"));

            PrireRoEvent event = new PrireRoEvent();
            event.setEventId("ev1");
            event.setPersonId("p1");
            event.setAuthKey("key1");
            event.setActivationUuid("uuid1");
            event.setNodeUrl(node);
            // The device database is opened under the name derived from the event, and the logo
            // document is created in it before the event is activated.
            PrireRoDatabase db = app.getDeviceServer().openDatabase(PrireRoApi.getEventLocalDatabaseName(event), true);
            event.setDeviceDatabase(db);
            Map<String, Object> attachment = new HashMap<>();
            attachment.put("content_type", "image/png");
            attachment.put("data", PNG);
            Map<String, Object> doc = new HashMap<>();
            doc.put("_id", "logo");
            doc.put("_attachments", Collections.singletonMap("logo.png", attachment));
            db.create(doc);

            // The loader is destroyed and then waited on until it is set up again after
            // setActiveEvent, so the later loads use the event's configuration.
            ImageLoader.getInstance().destroy();
            app.setActiveEvent(event);
            TestApp.waitFor(() -> ImageLoader.getInstance().isInited());

            assertNotNull(ImageLoader.getInstance().loadImageSync(db.getUrl() + "/logo/logo.png"));
            // An attachment name the document doesn't have gives no bitmap.
            assertNull(ImageLoader.getInstance().loadImageSync(db.getUrl() + "/logo/missing.png"));

            headers.clear();
            assertNotNull(ImageLoader.getInstance().loadImageSync(node + "/photo.png"));
            // The ID header joins the person ID and the activation UUID with a slash.
            assertTrue(headers.contains("X-PrireRo-ID: p1/uuid1"));
            assertTrue(headers.contains("X-Auth-Key: key1"));
            assertEquals("p1/uuid1", app.getEventXPrireRoId());

            // Another host gets none of them.
            headers.clear();
            assertNotNull(ImageLoader.getInstance().loadImageSync("http://localhost:" + server.getLocalPort() + "/other.png"));
            assertFalse(headers.toString(), headers.toString().contains("X-"));
        }
    }
}
