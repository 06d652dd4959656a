package com.prirero.android.utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The values a template or a nav event is rendered with: a plain String-to-Object map. The
 * activated person extension mappings are kept statically, for every RenderValues of the active
 * event.
 */
public class RenderValues extends HashMap<String, Object> {

    private static final Map<String, Object> sActivatedPersonExtensionMappings =
            Collections.synchronizedMap(new HashMap<String, Object>());

    /**
     * Starts with the activated person extension mappings, so every template can use them.
     */
    public RenderValues() {
        super(sActivatedPersonExtensionMappings);
    }

    public RenderValues(Map<String, Object> values) {
        this();
        putAll(values);
    }

    public static void addActivatedPersonExtensionMapping(String extensionName, Object value) {
        sActivatedPersonExtensionMappings.put(extensionName, value);
    }

    /**
     * Called when the active event changes, so no mapping outlives its event.
     */
    public static void clearGlobalMappings() {
        sActivatedPersonExtensionMappings.clear();
    }
}
