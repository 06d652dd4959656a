/*
 * Stand-in for Couchbase Lite 1.x (a fork that no package registry serves): serves the manager's
 * databases over HTTP/1.1 through the Router, one connection per request.
 */
package com.couchbase.lite.listener;

import com.couchbase.lite.Manager;
import com.couchbase.lite.router.Router;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LiteListener implements Runnable {

    private final Router router;
    private final int suggestedPort;
    private volatile ServerSocket serverSocket;

    /**
     * allowedCredentials is ignored, so every request is served without a password check, whereas
     * the Couchbase Lite listener asks for basic-auth credentials when they are given.
     */
    public LiteListener(Manager manager, int suggestedPort, Object allowedCredentials) {
        this.router = new Router(manager);
        this.suggestedPort = suggestedPort;
    }

    /**
     * Binds the port and serves until stop() is called; it may be run again after that.
     */
    @Override
    public void run() {
        try (ServerSocket socket = new ServerSocket(suggestedPort)) {
            serverSocket = socket;
            synchronized (this) {
                notifyAll();
            }
            while (!socket.isClosed()) {
                final Socket connection = socket.accept();
                Thread worker = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(connection);
                    }
                }, "LiteListener-connection");
                worker.setDaemon(true);
                worker.start();
            }
        } catch (IOException e) {
            if (serverSocket == null || !serverSocket.isClosed()) {
                com.couchbase.lite.util.Log.e("LiteListener", "HTTP listener failed", e);
            }
        }
    }

    /**
     * The bound port while serving, else the port it was asked for.
     */
    public int getListenPort() {
        ServerSocket socket = serverSocket;
        return socket != null && !socket.isClosed() ? socket.getLocalPort() : suggestedPort;
    }

    /**
     * Waits until the port is bound, for at most the given time.
     */
    public synchronized boolean awaitListening(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while ((serverSocket == null || serverSocket.isClosed()) && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return serverSocket != null && !serverSocket.isClosed();
    }

    public void stop() {
        ServerSocket socket = serverSocket;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                com.couchbase.lite.util.Log.w("LiteListener", "Unable to close: " + e);
            }
        }
    }

    /**
     * Answers one request; subclasses may serve more than the databases.
     */
    protected Router.Response handle(String method, URI uri, Map<String, String> headers, byte[] body) {
        return router.route(method, uri.getRawPath(), uri.getRawQuery(), body);
    }

    private void serve(Socket connection) {
        try (Socket socket = connection) {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.isEmpty()) {
                return;
            }
            String[] parts = requestLine.split(" ");
            Map<String, String> headers = new HashMap<>();
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
            }
            byte[] body = readBody(in, headers);
            Router.Response response = handle(parts[0], URI.create(parts[1]), headers, body);
            OutputStream out = socket.getOutputStream();
            // Every status below 400 gets the reason phrase OK and every other one gets Error,
            // where the Couchbase Lite listener sends the standard phrase for each code.
            String head = "HTTP/1.1 " + response.status + " " + (response.status < 400 ? "OK" : "Error") + "\r\n"
                    + "Content-Type: " + response.contentType + "\r\n"
                    + "Content-Length: " + response.body.length + "\r\n"
                    + "Connection: close\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.ISO_8859_1));
            if (!parts[0].equals("HEAD")) {
                out.write(response.body);
            }
            out.flush();
        } catch (IOException | RuntimeException e) {
            com.couchbase.lite.util.Log.w("LiteListener", "Request failed: " + e);
        }
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            int size;
            while ((size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0) {
                copy(in, body, size);
                readLine(in);
            }
            readLine(in);
        } else if (headers.containsKey("content-length")) {
            copy(in, body, Integer.parseInt(headers.get("content-length")));
        }
        return body.toByteArray();
    }

    private static void copy(InputStream in, ByteArrayOutputStream out, int length) throws IOException {
        byte[] buffer = new byte[8192];
        while (length > 0) {
            int read = in.read(buffer, 0, Math.min(buffer.length, length));
            if (read < 0) {
                throw new IOException("Unexpected end of request body");
            }
            out.write(buffer, 0, read);
            length -= read;
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return c < 0 && line.length() == 0 ? null : line.toString();
    }
}
