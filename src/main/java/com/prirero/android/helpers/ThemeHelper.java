package com.prirero.android.helpers;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.MissingNode;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;

/**
 * Holds the theme directives of the container app and of the active event. The event's
 * directives are its "theme" document: {"default": {...}, "navs": {"nav id": {...}}}. Without
 * a theme every lookup gives a missing node, so views keep their plain defaults.
 */
public class ThemeHelper {

    private static final String TAG = ThemeHelper.class.getSimpleName();
    private static ThemeHelper sInstance;

    private PrireRoEvent mThemedEvent;
    private JsonNode mEventThemeDoc = MissingNode.getInstance();

    private ThemeHelper() {
    }

    public static synchronized ThemeHelper getInstance() {
        if (sInstance == null) {
            sInstance = new ThemeHelper();
        }
        return sInstance;
    }

    public ContainerTheme getContainerTheme() {
        return new ContainerTheme();
    }

    public synchronized EventTheme getEventTheme() {
        PrireRoEvent event = PrireRoApplication.getInstance().getActiveEvent();
        if (event != mThemedEvent) {
            mThemedEvent = event;
            mEventThemeDoc = MissingNode.getInstance();
            if (event != null && event.getDeviceDatabase() != null) {
                try {
                    mEventThemeDoc = event.getDeviceDatabase().get(JsonNode.class, "theme");
                } catch (IOException e) {
                    PrireRoLog.w(TAG, "No theme for event " + event.getEventId());
                }
            }
        }
        return new EventTheme(mEventThemeDoc);
    }

    /**
     * Theme of the container app's own screens; the app ships none, so all are plain.
     */
    public static class ContainerTheme {
        /**
         * The directives for the named nav screen.
         */
        public JsonNode getNav(String navName) {
            return MissingNode.getInstance();
        }
    }

    /**
     * Theme of the active event.
     */
    public static class EventTheme {

        private final JsonNode themeDoc;

        EventTheme(JsonNode themeDoc) {
            this.themeDoc = themeDoc;
        }

        public JsonNode getDefault() {
            return themeDoc.path("default");
        }

        /**
         * The directives of one nav, else the event's default ones.
         */
        public JsonNode getNav(String navId) {
            JsonNode nav = themeDoc.path("navs").path(String.valueOf(navId));
            return nav.isMissingNode() ? getDefault() : nav;
        }
    }
}
