/*
 * Loads every row of the data source through SourceLoader and keeps those with a String field that
 * contains the token, ignoring case, skipping keys that start with "_". The matching rows go to
 * onDone on success.
 */
package com.prirero.android.tasks;

import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.models.DataSource;
import com.prirero.android.models.ds.SourceLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Searches a data source for the given token: the rows with a field (other than "_id", "_rev"...)
 * that contains it, ignoring case, go to {@link #onDone(List)}.
 */
public abstract class SearchExecutor extends AsyncTask<String, Void, List<Map<String, Object>>> {

    private final DataSource mDataSource;

    public SearchExecutor(DataSource dataSource) {
        mDataSource = dataSource;
    }

    @Override
    protected List<Map<String, Object>> doInBackground(String... tokens) throws Exception {
        // Only the first token is used. Both sides are lowercased with the default locale, so the
        // comparison uses the same case rules.
        String token = tokens[0].toLowerCase(Locale.getDefault());
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : SourceLoader.forDataSource(mDataSource, "search").load()) {
            for (Map.Entry<String, Object> field : row.entrySet()) {
                // Non-String values, such as numbers, never match.
                if (!field.getKey().startsWith("_") && field.getValue() instanceof String
                        && ((String) field.getValue()).toLowerCase(Locale.getDefault()).contains(token)) {
                    found.add(row);
                    // Stops at the first matching field, so a row is added at most once.
                    break;
                }
            }
        }
        return found;
    }

    @Override
    protected void onSuccess(List<Map<String, Object>> results) {
        onDone(results);
    }

    protected abstract void onDone(List<Map<String, Object>> results);
}
