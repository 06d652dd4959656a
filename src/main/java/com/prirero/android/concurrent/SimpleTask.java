package com.prirero.android.concurrent;

import com.prirero.android.utils.PrireRoLog;

/**
 * A background task without parameters or result, run like {@link AsyncTask}:
 * {@link #doInBackground()} on the shared pool, then {@link #onSuccess()} or
 * {@link #onError(Throwable)} on the main thread unless cancelled.
 */
public abstract class SimpleTask<T> {

    private final AsyncTask<Void, Void, Void> mTask = new AsyncTask<Void, Void, Void>() {
        @Override
        protected Void doInBackground(Void... params) throws Exception {
            SimpleTask.this.doInBackground();
            return null;
        }

        @Override
        protected void onPreExecute() {
            SimpleTask.this.onPreExecute();
        }

        @Override
        protected void onSuccess(Void result) {
            SimpleTask.this.onSuccess();
        }

        @Override
        protected void onError(Throwable t) {
            SimpleTask.this.onError(t);
        }
    };

    protected abstract void doInBackground() throws Exception;

    /**
     * Runs on the calling thread, before the background work is started.
     */
    protected void onPreExecute() {
    }

    protected void onSuccess() {
    }

    protected void onError(Throwable t) {
        PrireRoLog.e(SimpleTask.class.getSimpleName(), "Error in background task " + getClass().getName(), t);
    }

    public void execute() {
        mTask.execute();
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        return mTask.cancel(mayInterruptIfRunning);
    }
}
