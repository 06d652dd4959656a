package com.prirero.android.models.ds;

import com.prirero.android.utils.PrireRoLog;

import java.util.List;
import java.util.Map;

/**
 * Receives the rows loaded by a {@link SourceLoader}.
 */
public abstract class SourceConsumer {

    private static final String TAG = SourceConsumer.class.getSimpleName();

    public SourceConsumer() {
    }

    public abstract void onSourceLoaded(List<Map<String, Object>> source);

    /**
     * Called when the source could not be loaded; the default only logs.
     */
    protected void onError() {
        PrireRoLog.w(TAG, "Unable to load the source");
    }
}
