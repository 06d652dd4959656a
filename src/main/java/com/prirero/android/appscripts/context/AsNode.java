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

    /**
     * Called on every event change. Scripts register no node listeners in this app (there is no
     * push channel from the node), so there is nothing to drop.
     */
    public static void clearListeners() {
    }

    /** The active event's node API URL, as context.node.url. */
    public String getUrl() {
        return nodeApiUrl;
    }

    /** As context.node.activationUuid. */
    public String getActivationUuid() {
        return activationUuid;
    }
}
