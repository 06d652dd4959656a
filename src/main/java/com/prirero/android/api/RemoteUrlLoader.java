/*
 * Sends synchronous GET and POST requests to one URL through the application's shared OkHttp
 * client and returns the unread Response, which the caller must close. Every request carries the
 * app's User-Agent. request() adds the active event's identity headers when the URL lies under
 * that event's node.
 */
package com.prirero.android.api;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.utils.ObjectMapperFactory;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Map;

/**
 * GET or POST to a remote URL. Requests to the active event's node carry its X-PrireRo-ID and
 * X-Auth-Key headers.
 */
public class RemoteUrlLoader {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final String url;

    public RemoteUrlLoader(String url) {
        this.url = url;
    }

    public Response get() throws IOException {
        return execute(request());
    }

    /**
     * A form-encoded POST.
     */
    public Response post(Map<String, String> formFields) throws IOException {
        FormEncodingBuilder form = new FormEncodingBuilder();
        for (Map.Entry<String, String> field : formFields.entrySet()) {
            // Null form values are sent as empty strings, so every key in the map appears in the
            // form.
            form.add(field.getKey(), field.getValue() == null ? "" : field.getValue());
        }
        return execute(request().post(form.build()));
    }

    /**
     * A POST of the body as JSON.
     */
    public Response postJson(Object body) throws IOException {
        // Serialized with the shared ObjectMapper and sent as UTF-8 JSON.
        return execute(request().post(RequestBody.create(JSON, ObjectMapperFactory.getObjectMapper().writeValueAsBytes(body))));
    }

    private Request.Builder request() {
        PrireRoApplication app = PrireRoApplication.getInstance();
        Request.Builder request = new Request.Builder().url(url).header("User-Agent", app.getUserAgent());
        PrireRoEvent event = app.getActiveEvent();
        // Both headers are added only when the URL starts with the active event's node URL and
        // both values are present; other URLs get just the User-Agent.
        if (event != null && event.getNodeUrl() != null && url.startsWith(event.getNodeUrl())
                && app.getEventXPrireRoId() != null && event.getAuthKey() != null) {
            request.header("X-PrireRo-ID", app.getEventXPrireRoId()).header("X-Auth-Key", event.getAuthKey());
        }
        return request;
    }

    private static Response execute(Request.Builder request) throws IOException {
        // execute() blocks until the response arrives, so these calls must run off Android's main
        // thread.
        return PrireRoApplication.getInstance().getHttpClient().newCall(request.build()).execute();
    }
}
