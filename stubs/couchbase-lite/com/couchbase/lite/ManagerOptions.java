/*
 * Stand-in for Couchbase Lite 1.x (a fork that no package registry serves): only the members
 * this app calls.
 */
package com.couchbase.lite;

import java.io.File;

public class ManagerOptions {

    private File databaseDir;
    private String databasePassword;

    public File getDatabaseDir() {
        return databaseDir;
    }

    public void setDatabaseDir(File databaseDir) {
        this.databaseDir = databaseDir;
    }

    public String getDatabasePassword() {
        return databasePassword;
    }

    public void setDatabasePassword(String databasePassword) {
        this.databasePassword = databasePassword;
    }
}
