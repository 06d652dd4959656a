package com.prirero.android.ui.inflaters;

/**
 * Base of the row inflaters that turn a data source's rows into list rows.
 */
public class BaseRowInflater {

    /**
     * What a row inflater precomputes for one row; it is paired with the row's value map.
     */
    public static class BaseRowInfo {
    }
}
