package com.prirero.android.api;

import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Map;

/**
 * GET or form POST to a remote URL.
 */
public class RemoteUrlLoader {

    private final String url;

    public RemoteUrlLoader(String url) {
        this.url = url;
    }

    public Response get() throws IOException {
        throw new UnsupportedOperationException("gap");
    }

    public Response post(Map<String, String> formFields) {
        throw new UnsupportedOperationException("gap");
    }
}
