/*
 * Stand-in for Couchbase Lite 1.x (a fork that no package registry serves): only the members
 * this app calls.
 */
package com.couchbase.lite.android;

import android.content.Context;

public class AndroidContext {

    private final Context wrappedContext;

    public AndroidContext(Context wrappedContext) {
        this.wrappedContext = wrappedContext;
    }

    public Context getWrappedContext() {
        return wrappedContext;
    }
}
