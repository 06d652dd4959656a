package com.prirero.android.appscripts;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the app-script threads and keeps them from blocking the process exit.
 */
public class JsDefaultThreadFactory implements ThreadFactory {

    private static final AtomicInteger threadNumber = new AtomicInteger(1);

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "AppScripts-" + threadNumber.getAndIncrement());
        thread.setDaemon(true);
        return thread;
    }
}
