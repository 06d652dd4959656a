/*
 * Stand-in for Couchbase Lite 1.x (a fork that no package registry serves): only the members
 * this app calls.
 */
package com.couchbase.lite.javascript;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.WrapFactory;

public class CustomWrapFactory extends WrapFactory {

    private final Scriptable scope;

    public CustomWrapFactory(Scriptable scope) {
        this.scope = scope;
    }
}
