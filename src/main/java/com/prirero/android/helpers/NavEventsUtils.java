package com.prirero.android.helpers;

import android.content.Context;

import com.prirero.android.models.NavEvent;
import com.prirero.android.utils.RenderValues;

import java.util.List;

/**
 * Runs nav events.
 */
public class NavEventsUtils {

    public static void runEvents(List<NavEvent> navEvents, RenderValues renderValues, Context context) {
        throw new UnsupportedOperationException("gap");
    }

    /**
     * Runs only the events of the given type.
     */
    public static void runEvents(List<NavEvent> navEvents, NavEvent.NavEventType type, RenderValues renderValues, Context context) {
        throw new UnsupportedOperationException("gap");
    }
}
