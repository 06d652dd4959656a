/*
 * Pairs each source row with the row info that BaseRowInflater.preCalculate derives for it from
 * the nav document. Input order is kept, so the result lines up index by index with the source
 * data.
 */
package com.prirero.android.tasks;

import android.util.Pair;

import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.models.NavDocument;
import com.prirero.android.ui.inflaters.BaseRowInflater;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Precalculates the row infos of source rows for the nav document's rows, off the UI thread.
 */
public class PreCalculateFields extends
        AsyncTask<Void, Void, List<Pair<? extends BaseRowInflater.BaseRowInfo, Map<String, Object>>>> {

    private final NavDocument mNavDocument;
    /**
     * Iterated in full; an empty list gives an empty result.
     */
    private final List<Map<String, Object>> mSourceData;

    public PreCalculateFields(NavDocument navDocument, List<Map<String, Object>> sourceData) {
        mNavDocument = navDocument;
        mSourceData = sourceData;
    }

    @Override
    protected List<Pair<? extends BaseRowInflater.BaseRowInfo, Map<String, Object>>> doInBackground(Void... params)
            throws Exception {
        List<Pair<? extends BaseRowInflater.BaseRowInfo, Map<String, Object>>> rows =
                new ArrayList<Pair<? extends BaseRowInflater.BaseRowInfo, Map<String, Object>>>();
        for (Map<String, Object> row : mSourceData) {
            // Each pair holds the original row map as its second element, the same map as in the
            // source list.
            rows.add(Pair.create(BaseRowInflater.preCalculate(mNavDocument, row), row));
        }
        return rows;
    }
}
