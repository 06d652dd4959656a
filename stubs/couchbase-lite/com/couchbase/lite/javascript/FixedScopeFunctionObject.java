/*
 * Stand-in for Couchbase Lite 1.x (a fork that no package registry serves): only the members
 * this app calls.
 */
package com.couchbase.lite.javascript;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.FunctionObject;
import org.mozilla.javascript.Scriptable;

import java.lang.reflect.Method;

/**
 * A Java method as a JS function that always runs with the scope and this object given here,
 * whatever the script calls it on (e.g. setTimeout from inside a required module).
 */
public class FixedScopeFunctionObject extends FunctionObject {

    private static final long serialVersionUID = 1L;
    private final Scriptable fixedScope;
    private final Scriptable fixedThis;

    public FixedScopeFunctionObject(String name, Method method, Scriptable scope, Scriptable thisObj) {
        super(name, method, scope);
        method.setAccessible(true);
        fixedScope = scope;
        fixedThis = thisObj;
    }

    @Override
    public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
        return super.call(cx, fixedScope, fixedThis, args);
    }
}
