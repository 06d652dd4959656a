/*
 * Runs a polling loop on a background thread. Each pass GETs the first URL param, decodes a
 * successful JSON answer into LiveSlidesInfo, posts it to the main thread, then sleeps for the
 * refresh interval. Failed statuses and IO errors are logged and the loop goes on. Cancellation is
 * checked before each request and again on the main thread before delivery, so an answer posted
 * before a cancel is dropped.
 */
package com.prirero.android.tasks;

import android.os.Handler;
import android.os.Looper;

import com.prirero.android.api.RemoteUrlLoader;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.dto.LiveSlidesInfo;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Polls the live slides URL every refresh interval (in seconds) and passes each answer to
 * {@link #onNewInfo(LiveSlidesInfo)} on the main thread until cancelled.
 */
public abstract class LiveSlidesVotingUpdatesTask extends AsyncTask<String, Void, Void> {

    private static final String TAG = LiveSlidesVotingUpdatesTask.class.getSimpleName();

    /**
     * Seconds between polls.
     */
    private final int mRefreshInterval;

    public LiveSlidesVotingUpdatesTask(int refreshInterval) {
        mRefreshInterval = refreshInterval;
    }

    @Override
    protected Void doInBackground(String... liveSlidesUrls) throws Exception {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Checked only between passes; an interrupt during the sleep ends the loop with
        // InterruptedException instead.
        while (!isCancelled()) {
            try {
                Response response = new RemoteUrlLoader(liveSlidesUrls[0]).get();
                if (response.isSuccessful()) {
                    final LiveSlidesInfo info = ObjectMapperFactory.getObjectMapper()
                            .readValue(response.body().byteStream(), LiveSlidesInfo.class);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isCancelled()) {
                                onNewInfo(info);
                            }
                        }
                    });
                } else {
                    // Closed because the body is never read on this path.
                    response.body().close();
                    PrireRoLog.w(TAG, "Live slides update failed: " + response.code());
                }
            } catch (IOException e) {
                PrireRoLog.w(TAG, "Live slides update failed", e);
            }
            // Clamped to at least one second: an interval of 0 or -5 polls every 1000 ms, and 30
            // gives 30000 ms.
            Thread.sleep(Math.max(1, mRefreshInterval) * 1000L);
        }
        return null;
    }

    public abstract void onNewInfo(LiveSlidesInfo liveSlidesInfo);
}
