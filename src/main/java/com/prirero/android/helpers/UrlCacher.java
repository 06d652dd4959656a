package com.prirero.android.helpers;

import com.google.common.hash.Hashing;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.RemoteUrlLoader;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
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
        File file = cacheFile(url);
        return file.exists() ? file : save(new RemoteUrlLoader(url).get(), file, dispatcher);
    }

    /**
     * The cached copy of the URL, downloaded with the given request headers when missing.
     */
    public static File getCachedFile(String url, Map<String, String> headers) throws IOException {
        File file = cacheFile(url);
        if (file.exists()) {
            return file;
        }
        Request.Builder request = new Request.Builder().url(url);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            request.header(header.getKey(), header.getValue());
        }
        return save(PrireRoApplication.getInstance().getHttpClient().newCall(request.build()).execute(), file, null);
    }

    /**
     * One file per URL in the cache's url_cache folder.
     */
    private static File cacheFile(String url) {
        return new File(new File(PrireRoApplication.getInstance().getCacheDir(), "url_cache"),
                Hashing.sha1().hashString(url, StandardCharsets.UTF_8).toString());
    }

    private static File save(Response response, File file, LoadingStatusDispatcher<?> dispatcher) throws IOException {
        if (!response.isSuccessful()) {
            response.body().close();
            throw new IOException("HTTP " + response.code() + " for " + response.request().urlString());
        }
        return FileHelper.save(response.body().byteStream(), file, dispatcher, (int) response.body().contentLength());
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

        private final AtomicBoolean mCancelled = new AtomicBoolean();
        private volatile T mReceiver;

        LoadingStatusDispatcher(T receiver) {
            setReceiver(receiver);
        }

        /**
         * Progress now goes to this receiver, which can cancel the download.
         */
        void setReceiver(T receiver) {
            mReceiver = receiver;
            receiver.setCancellationTracker(mCancelled);
        }

        public T getLoadingStatusReceiver() {
            return mReceiver;
        }

        public boolean isCancellationRequested() {
            return mCancelled.get();
        }

        /**
         * The dispatcher registered under the key, now reporting to the receiver, else a new one
         * registered for it.
         */
        @SuppressWarnings("unchecked")
        static <K, T extends LoadingStatusReceiver> LoadingStatusDispatcher<T> get(Map<K, LoadingStatusDispatcher<?>> dispatchers, K key, T receiver) {
            synchronized (dispatchers) {
                LoadingStatusDispatcher<T> dispatcher = (LoadingStatusDispatcher<T>) dispatchers.get(key);
                if (dispatcher == null) {
                    dispatcher = new LoadingStatusDispatcher<>(receiver);
                    dispatchers.put(key, dispatcher);
                } else {
                    dispatcher.setReceiver(receiver);
                }
                return dispatcher;
            }
        }
    }

    /**
     * Tracks the running cache downloads, keyed by URL.
     */
    public static class CacheTaskTracker {

        private static final Map<String, LoadingStatusDispatcher<?>> sDispatchers = new ConcurrentHashMap<>();

        /**
         * The dispatcher registered for the URL, or a new one for the given receiver.
         */
        public static <T extends LoadingStatusReceiver> LoadingStatusDispatcher<T> getLoadingDispatcher(String url, T receiver) {
            return LoadingStatusDispatcher.get(sDispatchers, url, receiver);
        }

        public static boolean isLoadingDispatcherExists(String url) {
            return sDispatchers.containsKey(url);
        }

        public static void removeDispatcher(String url) {
            sDispatchers.remove(url);
        }
    }
}
