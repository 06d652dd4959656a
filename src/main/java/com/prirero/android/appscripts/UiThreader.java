/*
 * Singleton threader that runs script callbacks on the Android main thread by posting them to a
 * Handler bound to the main Looper.
 */
package com.prirero.android.appscripts;

import android.os.Handler;
import android.os.Looper;

import com.couchbase.lite.appscripts.OnScriptExecutedCallBack;

public class UiThreader implements OnScriptExecutedCallBack.Threader {
    private static final UiThreader instance = new UiThreader();

    private Handler uiHandler;

    private UiThreader() {
        uiHandler = new Handler(Looper.getMainLooper());
    }

    public static UiThreader getInstance() {
        return instance;
    }

    @Override
    public void execute(Runnable callBack) {
        // Returns immediately; the callback runs later on the main thread.
        uiHandler.post(callBack);
    }
}
