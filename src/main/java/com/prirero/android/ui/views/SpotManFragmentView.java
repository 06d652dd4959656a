package com.prirero.android.ui.views;

/**
 * The SpotMan views, which are cached across screens.
 */
public class SpotManFragmentView {

    /**
     * Drops the cached SpotMan views, e.g. when the active event changes.
     */
    public static void cleanSpotManViewsCache() {
        throw new UnsupportedOperationException("gap");
    }
}
