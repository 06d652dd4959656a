/*
 * Stand-in for Couchbase Lite 1.x (a fork that no package registry serves): only the members
 * this app calls.
 */
package com.couchbase.lite.javascript;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.WrapFactory;

import java.util.List;
import java.util.Map;

/**
 * Java strings, numbers and booleans become JS primitives; Maps and Lists become (copied) JS
 * objects and arrays, so scripts read params and documents naturally; anything else is wrapped
 * as a Java object.
 */
public class CustomWrapFactory extends WrapFactory {

    private final Scriptable scope;

    public CustomWrapFactory(Scriptable scope) {
        this.scope = scope;
        setJavaPrimitiveWrap(false);
    }

    @Override
    public Scriptable wrapAsJavaObject(Context cx, Scriptable scope, Object javaObject, Class<?> staticType) {
        if (javaObject instanceof Map) {
            Scriptable object = cx.newObject(this.scope);
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) javaObject).entrySet()) {
                object.put(String.valueOf(entry.getKey()), object, wrap(cx, scope, entry.getValue(), null));
            }
            return object;
        }
        if (javaObject instanceof List) {
            Object[] items = ((List<?>) javaObject).toArray();
            for (int i = 0; i < items.length; i++) {
                items[i] = wrap(cx, scope, items[i], null);
            }
            return cx.newArray(this.scope, items);
        }
        return super.wrapAsJavaObject(cx, scope, javaObject, staticType);
    }
}
