package com.prirero.android.appreload.receivers.delayed;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.prirero.android.appreload.BaseAppReloadReceiver;

/**
 * Calls {@link #onReloadTriggered()} after app reload broadcasts, with a delay that gathers a
 * burst of broadcasts into one reload: the first broadcast schedules it on the main thread
 * {@link #DELAY_MS} later, the ones received until then join it.
 */
public abstract class SimpleDelayedAppReloadReceiver extends BaseAppReloadReceiver {

    public static final long DELAY_MS = 500;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mPending;
    private final Runnable mReload = new Runnable() {
        @Override
        public void run() {
            mPending = false;
            onReloadTriggered();
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!mPending) {
            mPending = true;
            mHandler.postDelayed(mReload, DELAY_MS);
        }
    }

    protected abstract void onReloadTriggered();
}
