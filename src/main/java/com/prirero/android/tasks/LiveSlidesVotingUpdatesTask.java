package com.prirero.android.tasks;

import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.dto.LiveSlidesInfo;

/**
 * Polls the live slides URL every refresh interval and passes each answer to
 * {@link #onNewInfo(LiveSlidesInfo)} until cancelled.
 */
public abstract class LiveSlidesVotingUpdatesTask extends AsyncTask<String, Void, Void> {

    private final int mRefreshInterval;

    public LiveSlidesVotingUpdatesTask(int refreshInterval) {
        mRefreshInterval = refreshInterval;
    }

    @Override
    protected Void doInBackground(String... liveSlidesUrls) throws Exception {
        throw new UnsupportedOperationException("gap");
    }

    public abstract void onNewInfo(LiveSlidesInfo liveSlidesInfo);
}
