/*
 * Stand-in for Couchbase Lite 1.x (a fork that no package registry serves): keeps the
 * databases, one folder each, under the directory the options name.
 */
package com.couchbase.lite;

import com.couchbase.lite.android.AndroidContext;
import com.couchbase.lite.spotme.SpotMeHttpClientFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Manager {

    private static final String DATABASE_SUFFIX = ".cblite";

    private final File directory;
    private final Map<String, Database> databases = new HashMap<>();

    public Manager(AndroidContext context, ManagerOptions options) throws IOException {
        directory = options.getDatabaseDir() != null ? options.getDatabaseDir()
                : new File(context.getWrappedContext().getFilesDir(), "db");
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Unable to create directory for: " + directory);
        }
    }

    /**
     * The stand-in's replications make their own HTTP connections, so the factory is not kept.
     */
    public void setDefaultHttpClientFactory(SpotMeHttpClientFactory factory) {
    }

    /**
     * The named database, created when it doesn't exist yet.
     */
    public synchronized Database getDatabase(String name) throws CouchbaseLiteException {
        Database db = databases.get(name);
        if (db == null) {
            if (!name.matches("[a-z][a-z0-9_$()+/-]*")) {
                throw new CouchbaseLiteException("Invalid database name: " + name);
            }
            try {
                // A name holding '/' makes a nested folder here, whereas Couchbase Lite 1.x swaps
                // '/' for ':' in the file name and swaps it back when it lists database names.
                db = new Database(name, new File(directory, name + DATABASE_SUFFIX));
            } catch (IOException e) {
                throw new CouchbaseLiteException("Cannot open database " + name, e);
            }
            databases.put(name, db);
        }
        return db;
    }

    /**
     * The named database, or null when it doesn't exist.
     */
    public synchronized Database getExistingDatabase(String name) throws CouchbaseLiteException {
        if (databases.containsKey(name) || new File(directory, name + DATABASE_SUFFIX).isDirectory()) {
            return getDatabase(name);
        }
        return null;
    }

    public synchronized List<String> getAllDatabaseNames() {
        List<String> names = new ArrayList<>();
        String[] files = directory.list();
        if (files != null) {
            for (String file : files) {
                if (file.endsWith(DATABASE_SUFFIX)) {
                    names.add(file.substring(0, file.length() - DATABASE_SUFFIX.length()));
                }
            }
        }
        java.util.Collections.sort(names);
        return names;
    }

    public synchronized void closeDatabase(String name) {
        Database db = databases.remove(name);
        if (db != null) {
            db.close();
        }
    }

    public synchronized boolean deleteDatabase(String name) {
        closeDatabase(name);
        return deleteRecursive(new File(directory, name + DATABASE_SUFFIX));
    }

    private static boolean deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        return file.delete();
    }
}
