/*
 * Stand-in for Couchbase Lite 1.x (a fork that no package registry serves): only the members
 * this app calls.
 */
package com.couchbase.lite;

import java.util.UUID;

public class Misc {

    public static String TDCreateUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
