package com.prirero.android.helpers;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Downloads files into the app's cache and reports the progress.
 */
public class UrlCacher {

    /**
     * The cached copy of the URL, downloaded first when missing, reporting progress to the
     * dispatcher.
     */
    public static File getCachedFile(String url, LoadingStatusDispatcher<?> dispatcher) throws IOException {
        throw new UnsupportedOperationException("gap");
    }

    /**
     * The cached copy of the URL, downloaded with the given request headers when missing.
     */
    public static File getCachedFile(String url, Map<String, String> headers) throws IOException {
        throw new UnsupportedOperationException("gap");
    }

    /**
     * Receives download progress.
     */
    public interface LoadingStatusReceiver {

        void onBytesLoaded(int current, int total);

        /**
         * Gives the flag the receiver sets to request cancellation.
         */
        void setCancellationTracker(AtomicBoolean cancellationTracker);
    }

    /**
     * Passes download progress to its receiver and tracks cancellation requests.
     */
    public static class LoadingStatusDispatcher<T extends LoadingStatusReceiver> {

        public T getLoadingStatusReceiver() {
            throw new UnsupportedOperationException("gap");
        }

        public boolean isCancellationRequested() {
            throw new UnsupportedOperationException("gap");
        }
    }

    /**
     * Tracks the running cache downloads, keyed by URL.
     */
    public static class CacheTaskTracker {

        /**
         * The dispatcher registered for the URL, or a new one for the given receiver.
         */
        public static <T extends LoadingStatusReceiver> LoadingStatusDispatcher<T> getLoadingDispatcher(String url, T receiver) {
            throw new UnsupportedOperationException("gap");
        }

        public static boolean isLoadingDispatcherExists(String url) {
            throw new UnsupportedOperationException("gap");
        }

        public static void removeDispatcher(String url) {
            throw new UnsupportedOperationException("gap");
        }
    }
}
