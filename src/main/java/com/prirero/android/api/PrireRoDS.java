/*
 * Builds requests to the directory service from the base URL that DirectoryService gives. findNode
 * returns the raw response, which the caller must read and close. notifyInvalidCode closes the
 * body itself and turns a non-2xx status into an IOException.
 */
package com.prirero.android.api;

import com.prirero.android.dto.IssueInfo;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Map;

/**
 * Calls to the directory service.
 */
public class PrireRoDS {

    /**
     * Asks the directory service which node serves the event with this activation code.
     */
    public static Response findNode(String eventCode, Map<String, String> queryParams) throws IOException {
        // addPathSegment percent-encodes the code, so a code such as "AB 12" becomes the single
        // segment "AB%2012".
        HttpUrl.Builder url = HttpUrl.parse(DirectoryService.getDirectoryServiceUrl()).newBuilder()
                .addPathSegment("api").addPathSegment("v1").addPathSegment("nodes").addPathSegment(eventCode);
        for (Map.Entry<String, String> param : queryParams.entrySet()) {
            // Parameters with a null value are left out of the query instead of being sent empty.
            if (param.getValue() != null) {
                url.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        return new RemoteUrlLoader(url.build().toString()).get();
    }

    /**
     * Reports a failed activation to the directory service.
     */
    public static void notifyInvalidCode(IssueInfo issue) throws IOException {
        Response response = new RemoteUrlLoader(DirectoryService.getDirectoryServiceUrl() + "/api/v1/issues").postJson(issue);
        response.body().close();
        if (!response.isSuccessful()) {
            throw new IOException("The directory service refused the issue: " + response.code());
        }
    }
}
