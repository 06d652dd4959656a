package com.prirero.android.appscripts.context;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * The context object handed to every app script as its first argument: a plain JS object whose
 * properties device, node, event, database and actpax are the Java objects scripts read.
 */
public class AsContext extends NativeObject {

    private static final long serialVersionUID = 1L;

    public AsContext(Scriptable scope) {
        setParentScope(scope);
        setPrototype(ScriptableObject.getObjectPrototype(scope));
        expose("device", new AsDevice());
        expose("node", new AsNode());
        expose("event", new AsEvent());
        expose("database", new AsDatabase(scope));
        expose("actpax", new AsActPax());
    }

    private void expose(String name, Object javaObject) {
        defineProperty(name, Context.javaToJS(javaObject, getParentScope()), READONLY | PERMANENT);
    }
}
