package com.prirero.android.appscripts.context;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.models.PrireRoEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * The active event as the app scripts see it, with the values scripts share with each other.
 */
public class AsEvent {

    private static final Map<String, Object> shared = new HashMap<>();

    /** The active event's id, as context.event.id. */
    public String getId() {
        PrireRoEvent event = PrireRoApplication.getInstance().getActiveEvent();
        return event == null ? null : event.getEventId();
    }

    /** A value set by this or another script (kept until the event changes), or null. */
    public Object get(String key) {
        synchronized (shared) {
            return shared.get(key);
        }
    }

    public void set(String key, Object value) {
        synchronized (shared) {
            shared.put(key, value);
        }
    }

    public static void cleanShared() {
        synchronized (shared) {
            shared.clear();
        }
    }
}
