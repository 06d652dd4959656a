package com.prirero.android.appscripts.context;

/**
 * The active event's node as the app scripts see it.
 */
public class AsNode {

    private static String nodeApiUrl;
    private static String activationUuid;

    public static void setNodeInfo(String nodeApiEventUrl, String uuid) {
        nodeApiUrl = nodeApiEventUrl;
        activationUuid = uuid;
    }

    public static void clearListeners() {
        throw new UnsupportedOperationException("gap");
    }
}
