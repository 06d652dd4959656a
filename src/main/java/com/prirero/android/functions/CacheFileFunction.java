/*
 * Caches the file at a URL given in the function's parameters, then runs the "on" nav events for
 * Success or Fail. It can show a loading fragment while the file is cached. The URL is the key for
 * a dispatcher in UrlCacher.CacheTaskTracker. If a caching task for that URL is already running, a
 * second call only adds its own loading indicator and does not start another task. Both outcomes
 * remove the tracker entry first. They then run events only if the indicator is off, or if its
 * fragment is still added.
 */
package com.prirero.android.functions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.dialogs.ErrorDialog;
import com.prirero.android.fragments.LoadingFragment;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.FileHelper;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.helpers.UrlCacher;
import com.prirero.android.models.NavEvent;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 * Each call to execute reads its parameters again. The only per-task state lives in locals
 * captured by the anonymous SimpleTask.
 */
class CacheFileFunction extends UIPrireRoFunction {

    /**
     * This is passed as the context argument to NavEventsUtils.runEvents in both result callbacks.
     */
    protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();
    protected static final ObjectMapper mMapper = ObjectMapperFactory.getObjectMapper();
    private static final String TAG = CacheFileFunction.class.getSimpleName();

    @SuppressWarnings("unchecked")
    @Override
    public void execute(final Fragment root, Activity activity) {

        // The query parameters are parsed into CacheParams. When the result is null, nothing is
        // shown and no task starts.
        CacheParams cacheParams = getParameters(CacheParams.class);

        if (cacheParams != null) {

            //------------------------------ different performance/stability optimizations ------------------------------
            final String urlToCache = cacheParams.getUrlToCache();
            final List<NavEvent> onEvents = cacheParams.getNavEventSpecs();
            final boolean showLoadingIndicator = cacheParams.getShowLoadingIndicator();
            // This is null when the "loading_title" key is absent, and is passed to
            // LoadingFragment as it is.
            final String loadingTitle = cacheParams.getLoadingTitle();

            /**
             * Persistent task state checker. If a persistentDownloadTask is already running simply exit to ensure singleton behaviour
             * If there already exists a dispatcher in the persisted task then we're already showing loading indicator so do nothing
             */
            final boolean cacheTaskAlreadyRunning = UrlCacher.CacheTaskTracker.isLoadingDispatcherExists(urlToCache);

            LoadingFragment loadingFragment = null;
            // Both stay null when show_hud is false. That null reaches dispatcher1, which is why
            // both callbacks null-check it.
            UrlCacher.LoadingStatusDispatcher<LoadingFragment> dispatcher = null;
            if (showLoadingIndicator) {
                loadingFragment = LoadingFragment.newInstance(false, loadingTitle);
                // Tags differ per instance. For example, a fragment whose hashCode is 4660 is
                // tagged "loading_fragment_4660".
                String newFragmentTag = "loading_fragment_" + loadingFragment.hashCode();
                addTopFragment(loadingFragment, newFragmentTag, root.getActivity());
                // cacheTaskAlreadyRunning must be read before this call. This call may register a
                // new dispatcher for urlToCache, so checking afterwards would see that dispatcher
                // and report a running task.
                dispatcher = UrlCacher.CacheTaskTracker.getLoadingDispatcher(urlToCache, loadingFragment);     // Get LoadingDispatcher  (or create new with this loadingFragment)
            }

            //------------------------------ Caching task starts ------------------------------
            if (!cacheTaskAlreadyRunning) {

                // The anonymous task can only capture effectively final locals. dispatcher is
                // reassigned above, so this final copy is needed.
                final UrlCacher.LoadingStatusDispatcher<LoadingFragment> dispatcher1 = dispatcher;

                new SimpleTask() {

                    // This is written by doInBackground and read later by onSuccess. It is set
                    // only when the background step completes without throwing.
                    private String cachedFilePath;

                    @Override
                    protected void doInBackground() throws FileNotFoundException {

                        File cachedFile = null;
                        try {
                            // dispatcher1 is null here when no indicator is shown.
                            cachedFile = UrlCacher.getCachedFile(urlToCache, dispatcher1);
                        } catch (IOException e) {
                            // The IOException is only logged. cachedFile then stays null and is
                            // still handed to FileHelper.validate below.
                            PrireRoLog.e(TAG, " Unable to cache: "+urlToCache, e);
                        }

                        FileHelper.validate(cachedFile);
                        // This stores the URI form of the file. For example, /data/cache/a.pdf
                        // becomes "file:/data/cache/a.pdf".
                        cachedFilePath = cachedFile.toURI().toString();
                    }

                    /**
                     * Handle task error.
                     * @param t Throwable
                     */
                    @Override
                    protected void onError(Throwable t) {

                        PrireRoLog.e(TAG, "File not cached: "+urlToCache, t);

                        //-------------------- handling the ongoing cache task to ensure singleton behaviour --------------------
                        UrlCacher.CacheTaskTracker.removeDispatcher(urlToCache);

                        // Check if loadingFragment is still added
                        LoadingFragment currentLoadingFragment = null;
                        // The receiver is read back from the dispatcher, not from the local
                        // loadingFragment.
                        if (null != dispatcher1)
                            currentLoadingFragment = dispatcher1.getLoadingStatusReceiver();

                        // Only run the fail events if the loading indicator is disabled or still added
                        if (!showLoadingIndicator || (null != currentLoadingFragment && currentLoadingFragment.isAdded())) {

                            // If the user removed the loading fragment before the error, this
                            // block is skipped and no Fail events run.
                            AppHelper.onActivityVisible(new AppHelper.OnAppVisibleCallBack() {
                                @Override
                                public void onAppVisible(FragmentManager currentFragmentManager) {
                                    if (showLoadingIndicator) {
                                        // popBackStack only queues the pop; it is not run at once.
                                        currentFragmentManager.popBackStack();          // pop loading indicator
                                    }

                                    // execute onFail nav events
                                    NavEventsUtils.runEvents(onEvents, NavEvent.NavEventType.Fail, new RenderValues(), mApp);
                                }
                            });

                        }

                        //-------------------- error handling --------------------
                        if(!NetworkHelper.isOnline()){
                            // This offline check is outside the events branch. The network dialog
                            // is shown even when the Fail events were skipped.
                            ErrorDialog ed = new ErrorDialog();
                            ed.show(TrHelper.getInstance().findBundled("general.network_expired"));
                        }
                    }

                    // The tracker entry is removed before anything else. Without that, later calls
                    // for the same URL would count the task as running and never start a new one.
                    @Override
                    protected void onSuccess() {

                        //-------------------- handling the ongoing cache task to ensure singleton behaviour --------------------
                        UrlCacher.CacheTaskTracker.removeDispatcher(urlToCache);

                        LoadingFragment currentLoadingFragment = null;
                        if (null != dispatcher1)
                            currentLoadingFragment = dispatcher1.getLoadingStatusReceiver();

                        // execute onSuccess nav events
                        // Execute only if loadingFragment was shown and it's still there or it's disabled.
                        if (!showLoadingIndicator || (null != currentLoadingFragment && currentLoadingFragment.isAdded())) {

                            // Navigation waits for this AppHelper callback and uses the
                            // FragmentManager it receives, not root's.
                            AppHelper.onActivityVisible(new AppHelper.OnAppVisibleCallBack() {
                                @Override
                                public void onAppVisible(FragmentManager currentFragmentManager) {
                                    // clear the loading fragment
                                    if (showLoadingIndicator) {
                                        // The pop happens only when an indicator was shown.
                                        // Otherwise the top entry belongs to other screens.
                                        currentFragmentManager.popBackStack();
                                    }

                                    RenderValues rv = new RenderValues();
                                    // The value stored under "cached_uri" is the file URI string
                                    // from doInBackground, available when the Success events
                                    // render.
                                    rv.put("cached_uri", cachedFilePath);
                                    NavEventsUtils.runEvents(onEvents, NavEvent.NavEventType.Success, rv, mApp);
                                }
                            });
                        }
                    }
                }.execute();
            }
        }

    }

    /**
     * Jackson fills this from the function's parameters using the JSON keys named in the
     * annotations.
     */
    public static class CacheParams {

        @JsonProperty("url")
        String urlToCache;

        @JsonProperty("on")
        List<NavEvent> navEventSpecs;

        /**
         * A missing "show_hud" key leaves the initializer value, so the indicator is shown by
         * default.
         */
        @JsonProperty("show_hud")
        boolean showLoadingIndicator = true;

        @JsonProperty("loading_title")
        String loadingTitle;

        public String getUrlToCache() {
            return urlToCache;
        }

        public List<NavEvent> getNavEventSpecs() {
            return navEventSpecs;
        }

        public boolean getShowLoadingIndicator(){
            return showLoadingIndicator;
        }

        public String getLoadingTitle() {
            return loadingTitle;
        }
    }
}
