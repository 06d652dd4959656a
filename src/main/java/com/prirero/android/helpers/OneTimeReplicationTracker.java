package com.prirero.android.helpers;

import java.util.Set;

/**
 * Tracks the running one-time replications, keyed by their document ids.
 */
public class OneTimeReplicationTracker {

    /**
     * The dispatcher registered for the document ids, or a new one for the given receiver.
     */
    public static <T extends UrlCacher.LoadingStatusReceiver> UrlCacher.LoadingStatusDispatcher<T> getLoadingDispatcher(Set<String> docIds, T receiver) {
        throw new UnsupportedOperationException("gap");
    }

    public static boolean isLoadingDispatcherExists(Set<String> docIds) {
        throw new UnsupportedOperationException("gap");
    }

    public static void removeDispatcher(Set<String> docIds) {
        throw new UnsupportedOperationException("gap");
    }
}
