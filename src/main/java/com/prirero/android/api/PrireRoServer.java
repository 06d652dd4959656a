/*
 * Describes the device database server by scheme, host and port, and opens or closes its databases
 * through the application's Couchbase manager. The PrireRoDatabase objects it returns keep only
 * this server and a name.
 */
package com.prirero.android.api;

import com.couchbase.lite.CouchbaseLiteException;
import com.prirero.android.PrireRoApplication;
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

    public String getHost() {
        return host;
    }

    public String getUrl() {
        // Scheme, host and port joined with no trailing slash; database URLs append "/" and the
        // name.
        return scheme + "://" + host + ":" + port;
    }

    /**
     * Opens the named database, creating it first when asked to.
     */
    public PrireRoDatabase openDatabase(String name, boolean create) throws DatabaseAccessException {
        try {
            // With create, getDatabase opens the database or creates it. Without create, a
            // database that does not exist yet raises DatabaseAccessException with no cause.
            if (create) {
                PrireRoApplication.getInstance().getCouchbaseManager().getDatabase(name);
            } else if (PrireRoApplication.getInstance().getCouchbaseManager().getExistingDatabase(name) == null) {
                throw new DatabaseAccessException("No database " + name, null);
            }
        } catch (CouchbaseLiteException e) {
            throw new DatabaseAccessException("Unable to open database " + name, e);
        }
        return new PrireRoDatabase(this, name);
    }

    public void closeDatabase(PrireRoDatabase database) {
        if (database != null) {
            // Closing goes by name, and a null database is ignored.
            PrireRoApplication.getInstance().getCouchbaseManager().closeDatabase(database.getName());
        }
    }
}
