package com.prirero.android.concurrent;

import android.os.Handler;
import android.os.Looper;

import com.prirero.android.utils.PrireRoLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's background task. {@link #doInBackground(Object[])} runs on a shared cached thread
 * pool; its result goes to {@link #onSuccess(Object)}, or whatever it throws to
 * {@link #onError(Throwable)}, both on the main thread and only while the task is not cancelled.
 * {@link #onPreExecute()} runs on the thread calling {@link #execute(Object[])}.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
            thread.setDaemon(true);
            return thread;
        }
    });

    private final AtomicBoolean mCancelled = new AtomicBoolean(false);
    private volatile FutureTask<Void> mFuture;

    protected abstract Result doInBackground(Params... params) throws Exception;

    /**
     * Runs on the calling thread, before the background work is started.
     */
    protected void onPreExecute() {
    }

    protected void onSuccess(Result result) {
    }

    protected void onError(Throwable t) {
        PrireRoLog.e(AsyncTask.class.getSimpleName(), "Error in background task " + getClass().getName(), t);
    }

    protected void onProgressUpdate(Progress... values) {
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(final Params... params) {
        onPreExecute();

        mFuture = new FutureTask<Void>(new Runnable() {
            @Override
            public void run() {
                Result result = null;
                Throwable error = null;
                try {
                    result = doInBackground(params);
                } catch (Throwable t) {
                    error = t;
                }
                postResult(result, error);
            }
        }, null);
        EXECUTOR.execute(mFuture);
        return this;
    }

    /**
     * Marks the task cancelled, so neither onSuccess nor onError is called, and interrupts the
     * background thread when mayInterruptIfRunning is set.
     */
    public boolean cancel(boolean mayInterruptIfRunning) {
        mCancelled.set(true);
        FutureTask<Void> future = mFuture;
        return future == null || future.cancel(mayInterruptIfRunning);
    }

    public final boolean isCancelled() {
        return mCancelled.get();
    }

    /**
     * Posts the values to {@link #onProgressUpdate(Object[])} on the main thread.
     */
    @SafeVarargs
    protected final void publishProgress(final Progress... values) {
        if (isCancelled()) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!isCancelled()) {
                    onProgressUpdate(values);
                }
            }
        });
    }

    private void postResult(final Result result, final Throwable error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (isCancelled()) {
                    return;
                }
                if (error == null) {
                    onSuccess(result);
                } else {
                    onError(error);
                }
            }
        });
    }
}
