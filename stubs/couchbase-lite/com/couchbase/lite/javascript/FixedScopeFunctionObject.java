/*
 * Stand-in for Couchbase Lite 1.x (a fork that no package registry serves): only the members
 * this app calls.
 */
package com.couchbase.lite.javascript;

import org.mozilla.javascript.FunctionObject;
import org.mozilla.javascript.Scriptable;

import java.lang.reflect.Method;

public class FixedScopeFunctionObject extends FunctionObject {

    private static final long serialVersionUID = 1L;

    public FixedScopeFunctionObject(String name, Method method, Scriptable scope, Scriptable thisObj) {
        super(name, method, scope);
    }
}
