package com.couchbase.lite.appscripts;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Undefined;

/**
 * Receives the outcome of an app script. The script calls back node style,
 * callback(error, result): a first argument that is neither null nor undefined is an error.
 */
public abstract class OnScriptExecutedCallBack {

    /**
     * Decides on which thread the results are delivered.
     */
    public interface Threader {
        void execute(Runnable runnable);
    }

    private static Threader threader;

    public static void setThreader(Threader resultThreader) {
        threader = resultThreader;
    }

    public void onDone(Object[] callBackData) {
        Object error = callBackData != null && callBackData.length > 0 ? callBackData[0] : null;
        if (error != null && !(error instanceof Undefined)) {
            handleErrorResult(Context.toString(error));
        } else {
            final Object result = callBackData != null && callBackData.length > 1 ? callBackData[1] : null;
            deliver(new Runnable() {
                @Override
                public void run() {
                    onSuccessResult(result instanceof Undefined ? null : result);
                }
            });
        }
    }

    public void handleErrorResult(String error) {
        handleErrorResult(new Exception(error));
    }

    public void handleErrorResult(final Throwable error) {
        deliver(new Runnable() {
            @Override
            public void run() {
                onErrorResult(error);
            }
        });
    }

    private void deliver(Runnable runnable) {
        if (threader != null) {
            threader.execute(runnable);
        } else {
            runnable.run();
        }
    }

    protected abstract void onSuccessResult(Object resultObj);

    protected abstract void onErrorResult(Throwable error);
}
