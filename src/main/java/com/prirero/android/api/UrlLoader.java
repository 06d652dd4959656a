/*
 * Opens one URL as a byte stream. file: URLs are read straight from disk and the given headers do
 * not apply. Other URLs are fetched through the application's OkHttp client with the headers
 * applied.
 */
package com.prirero.android.api;

import com.prirero.android.PrireRoApplication;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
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

    /**
     * The body of a successful answer; an unsuccessful one throws.
     */
    public InputStream getInputStream() throws IOException {
        if (url.startsWith("file:")) {
            // URI.create must get an absolute file URI, which File then turns into a path.
            return new FileInputStream(new File(URI.create(url)));
        }
        Request.Builder request = new Request.Builder().url(url);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.header(header.getKey(), header.getValue());
            }
        }
        Response response = PrireRoApplication.getInstance().getHttpClient().newCall(request.build()).execute();
        if (!response.isSuccessful()) {
            // The failed response's body is closed before throwing, so its connection is released.
            response.body().close();
            throw new IOException("HTTP " + response.code() + " for " + url);
        }
        // The caller owns the returned stream and must close it.
        return response.body().byteStream();
    }
}
