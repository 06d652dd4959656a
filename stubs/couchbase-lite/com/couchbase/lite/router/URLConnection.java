/*
 * Stand-in for Couchbase Lite 1.x (a fork that no package registry serves): an HttpURLConnection
 * whose request the Router answers in process, without a socket.
 */
package com.couchbase.lite.router;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class URLConnection extends HttpURLConnection {

    private final Router router;
    private final ByteArrayOutputStream requestBody = new ByteArrayOutputStream();
    private Router.Response response;

    public URLConnection(URL url, Router router) {
        super(url);
        this.router = router;
    }

    @Override
    public void connect() {
        connected = true;
    }

    @Override
    public void disconnect() {
    }

    @Override
    public boolean usingProxy() {
        return false;
    }

    @Override
    public OutputStream getOutputStream() {
        // The body is buffered even when doOutput is false, unlike the JDK's HttpURLConnection,
        // which throws ProtocolException then; bytes written after the first response read are
        // never routed.
        return requestBody;
    }

    private Router.Response getResponse() {
        if (response == null) {
            response = router.route(getRequestMethod(), url.getPath(), url.getQuery(), requestBody.toByteArray());
        }
        return response;
    }

    @Override
    public int getResponseCode() {
        return getResponse().status;
    }

    @Override
    public String getContentType() {
        return getResponse().contentType;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        if (getResponse().status == HTTP_NOT_FOUND) {
            throw new FileNotFoundException(url.toString());
        }
        if (getResponse().status >= 400) {
            throw new IOException("HTTP " + getResponse().status + " for " + url);
        }
        return new ByteArrayInputStream(getResponse().body);
    }

    @Override
    public InputStream getErrorStream() {
        return getResponse().status >= 400 ? new ByteArrayInputStream(getResponse().body) : null;
    }
}
