package com.prirero.android.helpers;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Tracks the running one-time replications, keyed by their document ids.
 */
public class OneTimeReplicationTracker {

    private static final Map<Set<String>, UrlCacher.LoadingStatusDispatcher<?>> sDispatchers = new ConcurrentHashMap<>();

    /**
     * The dispatcher registered for the document ids, or a new one for the given receiver.
     */
    public static <T extends UrlCacher.LoadingStatusReceiver> UrlCacher.LoadingStatusDispatcher<T> getLoadingDispatcher(Set<String> docIds, T receiver) {
        return UrlCacher.LoadingStatusDispatcher.get(sDispatchers, new HashSet<>(docIds), receiver);
    }

    public static boolean isLoadingDispatcherExists(Set<String> docIds) {
        return sDispatchers.containsKey(docIds);
    }

    public static void removeDispatcher(Set<String> docIds) {
        sDispatchers.remove(docIds);
    }
}
