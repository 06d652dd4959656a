package com.prirero.android.helpers;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Holds the theme directives of the container app and of the active event.
 */
public class ThemeHelper {

    private static ThemeHelper sInstance;

    private ThemeHelper() {
    }

    public static synchronized ThemeHelper getInstance() {
        if (sInstance == null) {
            sInstance = new ThemeHelper();
        }
        return sInstance;
    }

    public ContainerTheme getContainerTheme() {
        throw new UnsupportedOperationException("gap");
    }

    public EventTheme getEventTheme() {
        throw new UnsupportedOperationException("gap");
    }

    /**
     * Theme of the container app's own screens.
     */
    public static class ContainerTheme {

        /**
         * The directives for the named nav screen.
         */
        public JsonNode getNav(String navName) {
            throw new UnsupportedOperationException("gap");
        }
    }

    /**
     * Theme of the active event.
     */
    public static class EventTheme {

        public JsonNode getDefault() {
            throw new UnsupportedOperationException("gap");
        }
    }
}
