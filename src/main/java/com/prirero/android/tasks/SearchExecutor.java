package com.prirero.android.tasks;

import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.models.DataSource;

import java.util.List;
import java.util.Map;

/**
 * Searches a data source for the given token; the found rows go to
 * {@link #onDone(List)}.
 */
public abstract class SearchExecutor extends AsyncTask<String, Void, List<Map<String, Object>>> {

    private final DataSource mDataSource;

    public SearchExecutor(DataSource dataSource) {
        mDataSource = dataSource;
    }

    @Override
    protected List<Map<String, Object>> doInBackground(String... tokens) throws Exception {
        throw new UnsupportedOperationException("gap");
    }

    protected abstract void onDone(List<Map<String, Object>> results);
}
