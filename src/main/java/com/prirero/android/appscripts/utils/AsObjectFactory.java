package com.prirero.android.appscripts.utils;

import org.mozilla.javascript.Scriptable;

/**
 * Creates the Java objects handed to scripts, bound to the scripts' scope.
 */
public class AsObjectFactory {

    public static <T> T newObject(Scriptable scope, Class<T> type) {
        throw new UnsupportedOperationException("gap");
    }
}
