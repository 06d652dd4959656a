/*
 * Stand-in for Couchbase Lite 1.x (a fork that no package registry serves): only the members
 * this app calls.
 */
package com.couchbase.lite;

import java.io.File;

public class ManagerOptions {

    private File databaseDir;

    public File getDatabaseDir() {
        return databaseDir;
    }

    public void setDatabaseDir(File databaseDir) {
        this.databaseDir = databaseDir;
    }

    /**
     * The stand-in keeps its documents unencrypted, so the password is not kept.
     */
    public void setDatabasePassword(String databasePassword) {
    }
}
