package com.prirero.android.adapters;

/**
 * Told by an adapter's filter when a filter pass has finished: why nothing matched, or null when
 * some rows match.
 */
public interface FilteringFinishedListener {

    enum FilterResult {
        NOTHING_MATCH_FILTERS,
        NOTHING_MATCH_SEARCH
    }

    void onFilteringFinished(FilterResult filterResult);
}
