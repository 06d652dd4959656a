package com.prirero.android.appscripts.context;

/**
 * The event databases as the app scripts see them.
 */
public class AsDatabase {

    public static void removeAllDbListeners() {
        throw new UnsupportedOperationException("gap");
    }
}
