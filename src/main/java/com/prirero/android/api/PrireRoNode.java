/*
 * Builds URLs for an event's node API and posts JSON bodies through RemoteUrlLoader; each call
 * returns the response unread, and the caller must close it.
 */
package com.prirero.android.api;

import com.prirero.android.dto.NodeInfo;
import com.prirero.android.models.PrireRoEvent;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Map;

/**
 * Calls to an event's node API.
 */
public class PrireRoNode {

    public static Response activate(NodeInfo nodeInfo, Map<String, Object> params) throws IOException {
        // With event id 42 the path becomes /api/v1/events/42/activate under the node URL taken
        // from NodeInfo.
        return new RemoteUrlLoader(nodeInfo.getNodeUrl() + "/api/v1/events/" + nodeInfo.getEventId() + "/activate")
                .postJson(params);
    }

    /**
     * Posts a question (comment) of the active event's person.
     */
    public static Response askQuestion(PrireRoEvent event, Map<String, Object> params) throws IOException {
        return new RemoteUrlLoader(PrireRoApi.getNodeApiEventUrl(event) + "/questions").postJson(params);
    }
}
