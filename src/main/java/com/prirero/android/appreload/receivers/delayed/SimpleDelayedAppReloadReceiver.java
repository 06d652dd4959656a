package com.prirero.android.appreload.receivers.delayed;

import android.content.Context;
import android.content.Intent;

import com.prirero.android.appreload.BaseAppReloadReceiver;

/**
 * Calls {@link #onReloadTriggered()} after app reload broadcasts, with a delay that gathers a
 * burst of broadcasts into one reload.
 */
public abstract class SimpleDelayedAppReloadReceiver extends BaseAppReloadReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        throw new UnsupportedOperationException("gap");
    }

    protected abstract void onReloadTriggered();
}
