package com.prirero.android.appscripts.context;

import java.util.HashMap;
import java.util.Map;

/**
 * The activated person's extension values as the app scripts see them.
 */
public class AsActPax {

    private static final Map<String, Object> properties = new HashMap<>();

    /** The named extension's value, as context.actpax.get(name). */
    public Object get(String name) {
        synchronized (properties) {
            return properties.get(name);
        }
    }

    public static void addProperty(String name, Object value) {
        synchronized (properties) {
            properties.put(name, value);
        }
    }

    /** Drops every value, when the active event changes. */
    public static void clearProperties() {
        synchronized (properties) {
            properties.clear();
        }
    }
}
