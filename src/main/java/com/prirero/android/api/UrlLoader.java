package com.prirero.android.api;

import java.io.InputStream;
import java.util.Map;

/**
 * Opens a URL (file:, http: or https:) with the given request headers.
 */
public class UrlLoader {

    private final String url;
    private final Map<String, String> headers;

    public UrlLoader(String url, Map<String, String> headers) {
        this.url = url;
        this.headers = headers;
    }

    public InputStream getInputStream() {
        throw new UnsupportedOperationException("gap");
    }
}
