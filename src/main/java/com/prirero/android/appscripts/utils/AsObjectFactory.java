package com.prirero.android.appscripts.utils;

import org.mozilla.javascript.Scriptable;

/**
 * Creates the Java objects handed to scripts, bound to the scripts' scope: the type's constructor
 * taking the scope is used.
 */
public class AsObjectFactory {

    public static <T> T newObject(Scriptable scope, Class<T> type) {
        try {
            return type.getConstructor(Scriptable.class).newInstance(scope);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Unable to create " + type.getName(), e);
        }
    }
}
