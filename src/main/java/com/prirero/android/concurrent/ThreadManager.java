/*
 * Lazily builds one executor for image loading and hands the same instance to every caller, so at
 * most three image tasks run at once while further ones wait in the pool's queue.
 */
package com.prirero.android.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadManager {

    private static final int IMAGE_LOADER_POOL_SIZE = 3;

    private static Executor sImageLoaderExecutor;

    /**
     * The image loader's pool: a small fixed pool of daemon threads, shared by every caller.
     */
    public static synchronized Executor getThreadPoolExecutorImageLoader() {
        // The method is synchronized, so two first callers cannot both see null and build two
        // pools.
        if (sImageLoaderExecutor == null) {
            sImageLoaderExecutor = Executors.newFixedThreadPool(IMAGE_LOADER_POOL_SIZE, new ThreadFactory() {
                private final AtomicInteger mCount = new AtomicInteger(1);

                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "ImageLoader #" + mCount.getAndIncrement());
                    // Daemon threads do not keep the virtual machine alive when only they are
                    // left.
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        return sImageLoaderExecutor;
    }
}
