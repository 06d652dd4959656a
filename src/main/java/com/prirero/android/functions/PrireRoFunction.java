package com.prirero.android.functions;

import android.app.Activity;
import android.app.Fragment;
import android.net.Uri;

import com.prirero.android.utils.ObjectMapperFactory;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A prirero:// function: its URI, prirero://NAME?params, names the function and carries its
 * parameters. A parameter value that is a JSON object or array is decoded, others stay text.
 */
public abstract class PrireRoFunction {

    protected static final String TAG = PrireRoFunction.class.getSimpleName();

    protected FunctionUri mUri;

    public PrireRoFunction() {
    }

    /**
     * The function a target names, with its parameters; an unknown one throws
     * IllegalArgumentException.
     */
    public static PrireRoFunction fromTarget(String target) {
        Uri uri = Uri.parse(target);
        if (!"prirero".equals(uri.getScheme()) || uri.getHost() == null) {
            throw new IllegalArgumentException("Not a prirero:// target: " + target);
        }
        PrireRoFunction function;
        switch (uri.getHost()) {
            case "alert": function = new AlertFunction(); break;
            case "opennav": function = new OpenNavFunction(); break;
            case "presentnav": function = new PresentNavFunction(); break;
            case "shownav": function = new ShowNavFunction(); break;
            case "hidespotman": function = new HideSpotmanFunction(); break;
            case "cachefile": function = new CacheFileFunction(); break;
            case "onetimereplication": function = new OneTimeReplicationFunction(); break;
            case "runscript": function = new RunScriptFunction(); break;
            default: throw new IllegalArgumentException("Unknown prirero:// function: " + target);
        }
        function.mUri = new FunctionUri(uri);
        return function;
    }

    public FunctionUri getUri() {
        return mUri;
    }

    /**
     * The function's parameters, taken from its URI.
     */
    public Map<String, Object> getParameters() {
        Map<String, Object> params = new LinkedHashMap<>();
        for (String name : mUri.getQueryParams()) {
            String value = mUri.uri.getQueryParameter(name);
            Object decoded = value;
            if (value.startsWith("{") || value.startsWith("[")) {
                try {
                    decoded = ObjectMapperFactory.getObjectMapper().readValue(value, Object.class);
                } catch (IOException e) {
                    // Not JSON: the text itself.
                }
            }
            params.put(name, decoded);
        }
        return params;
    }

    /**
     * The function's parameters converted to the given type with Jackson.
     */
    public <T> T getParameters(Class<T> type) {
        return ObjectMapperFactory.getObjectMapper().convertValue(getParameters(), type);
    }

    public abstract void execute(Fragment fragment, Activity activity);

    /**
     * The parsed prirero:// URI of a function.
     */
    public static class FunctionUri {

        private final Uri uri;

        FunctionUri(Uri uri) {
            this.uri = uri;
        }

        /**
         * Whether the function runs before the event starts, as its "before_start" parameter says.
         */
        public boolean isBeforeStart() {
            return "true".equals(uri.getQueryParameter("before_start"));
        }

        public Set<String> getQueryParams() {
            return uri.getQueryParameterNames();
        }
    }
}
