package com.prirero.android.api;

import com.prirero.android.api.exceptions.DatabaseAccessException;

/**
 * The device's database server (the Couchbase Lite listener).
 */
public class PrireRoServer {

    private final String scheme;
    private final String host;
    private final int port;

    public PrireRoServer(String scheme, String host, int port) {
        this.scheme = scheme;
        this.host = host;
        this.port = port;
    }

    /**
     * Opens the named database, creating it first when asked to.
     */
    public PrireRoDatabase openDatabase(String name, boolean create) throws DatabaseAccessException {
        throw new UnsupportedOperationException("gap");
    }

    public void closeDatabase(PrireRoDatabase database) {
        throw new UnsupportedOperationException("gap");
    }
}
