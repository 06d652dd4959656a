/*
 * Stand-in for Couchbase Lite 1.x (a fork that no package registry serves): only the members
 * this app calls.
 */
package com.couchbase.lite.replicator;

public class Replication {

    public boolean isRunning() {
        throw new UnsupportedOperationException("gap");
    }

    public Throwable getLastError() {
        throw new UnsupportedOperationException("gap");
    }

    public void stop() {
        throw new UnsupportedOperationException("gap");
    }
}
