package com.prirero.android.appscripts.context;

import java.util.HashMap;
import java.util.Map;

/**
 * The active event as the app scripts see it, with the values scripts share with each other.
 */
public class AsEvent {

    private static final Map<String, Object> shared = new HashMap<>();

    public static void cleanShared() {
        synchronized (shared) {
            shared.clear();
        }
    }
}
