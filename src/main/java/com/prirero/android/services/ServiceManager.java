package com.prirero.android.services;

import com.couchbase.lite.replicator.Replication;
import com.prirero.android.models.ReplStreamType;

import java.util.Set;

/**
 * Single shared manager of the active event's background services: replication, the changes
 * feed and the config document receiver.
 */
public class ServiceManager {

    private static ServiceManager instance;

    private ServiceManager() {
    }

    public static synchronized ServiceManager getInstance() {
        if (instance == null) {
            instance = new ServiceManager();
        }
        return instance;
    }

    /**
     * Starts a one-time pull replication of the given documents.
     */
    public Replication startDocsReplication(Set<String> docIds) {
        throw new UnsupportedOperationException("gap");
    }

    public void flushReplication(ReplStreamType streamType) {
        throw new UnsupportedOperationException("gap");
    }

    public void sleep() {
        throw new UnsupportedOperationException("gap");
    }

    public void stopChangesFeed() {
        throw new UnsupportedOperationException("gap");
    }

    public void unregisterConfigDocUpdateReceiver() {
        throw new UnsupportedOperationException("gap");
    }
}
