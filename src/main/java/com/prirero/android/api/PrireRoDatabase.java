package com.prirero.android.api;

import com.palominolabs.http.url.UrlBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * A database on the device server, reached over its REST API.
 */
public class PrireRoDatabase {

    public String getHost() {
        throw new UnsupportedOperationException("gap");
    }

    /**
     * Reads the document with this id as the given type.
     */
    public <T> T get(Class<T> type, String docId) throws IOException {
        throw new UnsupportedOperationException("gap");
    }

    public void create(Object document) throws IOException {
        throw new UnsupportedOperationException("gap");
    }

    public void update(Object document) throws IOException {
        throw new UnsupportedOperationException("gap");
    }

    public void delete(Object document) throws IOException {
        throw new UnsupportedOperationException("gap");
    }

    /**
     * Gives new UUIDs to the documents taken over from a database snapshot.
     */
    public void replaceUUIDs() {
        throw new UnsupportedOperationException("gap");
    }

    public InputStream getStream(UrlBuilder url, String method, InputStream body, Map<String, String> headers) {
        throw new UnsupportedOperationException("gap");
    }

    public HttpURLConnection getRequestLocal(UrlBuilder url, String method, InputStream body, Map<String, String> headers) {
        throw new UnsupportedOperationException("gap");
    }
}
