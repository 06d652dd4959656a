package com.prirero.android.models.ds;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.models.DataSource;

/**
 * Loads the rows of a data source.
 */
public class SourceLoader {

    /**
     * @param tag names the loader, e.g. "activatedPersonExtension/badges"
     */
    public static SourceLoader forDataSource(DataSource dataSource, String tag) {
        throw new UnsupportedOperationException("gap");
    }

    public void loadSource(SourceConsumer consumer) {
        throw new UnsupportedOperationException("gap");
    }

    public <T> void loadTypedSource(TypeReference<T> type, TypedSourceConsumer<T> consumer) {
        throw new UnsupportedOperationException("gap");
    }
}
