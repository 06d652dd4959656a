package com.prirero.android.functions;

import android.app.Activity;
import android.app.Fragment;

import com.prirero.android.utils.ObjectMapperFactory;

import java.util.Map;
import java.util.Set;

/**
 * A prirero:// function: its URI names the function and carries its parameters.
 */
public abstract class PrireRoFunction {

    protected static final String TAG = PrireRoFunction.class.getSimpleName();

    protected FunctionUri mUri;

    public PrireRoFunction() {
    }

    public FunctionUri getUri() {
        return mUri;
    }

    /**
     * The function's parameters, taken from its URI.
     */
    public Map<String, Object> getParameters() {
        throw new UnsupportedOperationException("gap");
    }

    /**
     * The function's parameters converted to the given type with Jackson.
     */
    public <T> T getParameters(Class<T> type) {
        return ObjectMapperFactory.getObjectMapper().convertValue(getParameters(), type);
    }

    /**
     * Runs the function from the given fragment and activity.
     */
    public abstract void execute(Fragment fragment, Activity activity);

    /**
     * The parsed prirero:// URI of a function.
     */
    public static class FunctionUri {

        public boolean isBeforeStart() {
            throw new UnsupportedOperationException("gap");
        }

        public Set<String> getQueryParams() {
            throw new UnsupportedOperationException("gap");
        }
    }
}
