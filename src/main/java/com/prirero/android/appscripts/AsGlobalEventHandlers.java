/*
 * Finds and runs the global lifecycle scripts stored among the app script sources. The constructor
 * walks the source tree once. executeOnLoadScripts and executeOnUnloadScripts then hand the
 * collected sources to AsExecutor under the names _on_load and _on_unload. Load scripts are fire
 * and forget, while unload scripts make the caller wait until each one reports back or a time
 * limit passes.
 */
package com.prirero.android.appscripts;

import com.couchbase.lite.appscripts.OnScriptExecutedCallBack;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.models.AppScripts;
import com.prirero.android.utils.PrireRoLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AsGlobalEventHandlers {

    private static final String ON_LOAD_JS = "_on_load";
    private static final String ON_UNLOAD_JS = "_on_unload";
    private final String TAG = AsGlobalEventHandlers.class.getSimpleName();

    private List<String> mOnLoadScripts = new ArrayList<>();
    private List<String> mOnUnloadScripts = new ArrayList<>();

    public AsGlobalEventHandlers() {
        // load all scripts and find any global scripts that we need to execute.
        findGlobalEventsScripts(AppScripts.getInstance().getSources());
    }

    public void executeOnLoadScripts() {
        for (String script : mOnLoadScripts) {
            // The callbacks are empty, so the results and errors of load scripts are dropped.
            new AsExecutor().runScript(script, null, ON_LOAD_JS, new OnScriptExecutedCallBack() {
                @Override
                protected void onSuccessResult(Object resultObj) {
                }

                @Override
                protected void onErrorResult(Throwable error) {
                }
            });
        }
    }

    public void executeOnUnloadScripts() {
        if (mOnUnloadScripts == null || mOnUnloadScripts.size() == 0) {
            return;
        }
        // One count per script; both outcomes count down, so a failing script does not hold up the
        // wait.
        final CountDownLatch countDownLatch = new CountDownLatch(mOnUnloadScripts.size());
        for (String script : mOnUnloadScripts) {
            new AsExecutor().runScript(script, null, ON_UNLOAD_JS, new OnScriptExecutedCallBack() {
                @Override
                protected void onSuccessResult(Object resultObj) {
                    countDownLatch.countDown();
                }

                @Override
                protected void onErrorResult(Throwable error) {
                    countDownLatch.countDown();
                }
            });
        }
        try {
            // Waits at most 30 seconds and ignores the boolean result, so after the timeout this
            // returns even if scripts are still running.
            countDownLatch.await(30L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            PrireRoLog.w(TAG, "Unable to execute _on_unload scripts");
            // Restores the interrupt flag so that callers can still see it.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Recurses into nested maps. Any other value whose key contains _on_load or _on_unload is
     * turned into a string and kept, with _on_load checked first. For example, {a: {x_on_load:
     * "..."}} adds one load script.
     */
    private void findGlobalEventsScripts(Map<String, Object> values) {
        if (values != null) {
            for (Map.Entry<String, Object> item : values.entrySet()) {
                if (item.getValue() instanceof Map) {
                    findGlobalEventsScripts((Map) item.getValue());
                } else {
                    // check if item key has any of the special keys _on_load or _on_unload
                    if (item.getKey().contains(ON_LOAD_JS)) {
                        mOnLoadScripts.add(CouchTyper.toString(item.getValue()));
                    } else if (item.getKey().contains(ON_UNLOAD_JS)) {
                        mOnUnloadScripts.add(CouchTyper.toString(item.getValue()));
                    }
                }
            }
        }
    }
}
