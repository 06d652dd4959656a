package com.prirero.android.appscripts;

import com.couchbase.lite.Misc;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

/**
 * AsListenerFunction represents a function listening on some event
 * This provides means to uniquely identify the listener associated with the particular event
 */
public class AsListenerFunction extends AsPendingFunction {

    /**
     * A random id per wrapper, so two wrappers of the same JS function are never equal.
     * Collections can hold and remove each listener separately.
     */
    private final String id;

    public AsListenerFunction(Function function, Context context, Scriptable scope) {
        super(function, context, scope);
        id = Misc.TDCreateUUID();
    }

    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AsListenerFunction that = (AsListenerFunction) o;

        return id.equals(that.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
