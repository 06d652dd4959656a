package com.prirero.android.functions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.replicator.Replication;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.api.PrireRoDocument;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.dialogs.ErrorDialog;
import com.prirero.android.fragments.LoadingFragment;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.helpers.OneTimeReplicationTracker;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.helpers.UrlCacher;
import com.prirero.android.models.NavEvent;
import com.prirero.android.services.ServiceManager;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * This helper is used to localize the documents on the appscript manually, in other words on demand
 */
class OneTimeReplicationFunction extends UIPrireRoFunction {

    protected static final ObjectMapper mMapper = ObjectMapperFactory.getObjectMapper();
    private static final String TAG = OneTimeReplicationFunction.class.getSimpleName();
    private ServiceManager mServiceManager;
    PrireRoApplication mApp = PrireRoApplication.getInstance();

    OneTimeReplicationFunction() {
        mServiceManager = ServiceManager.getInstance();
    }

    @Override
    public void execute(final Fragment root, Activity activity) {

        final ReplicateParams replicateParams = getParameters(ReplicateParams.class);

        if (replicateParams != null) {

            // document_ids is required, since the HashSet copy rejects a null list. Duplicates
            // collapse, so ["a","a","b"] is handled as two documents.
            final HashSet<String> uniqueDocIds = new HashSet<>(replicateParams.getDocIds());
            final List<NavEvent> onEvents = replicateParams.getNavEventSpecs();
            final boolean alwaysConsiderAsSuccessIfDocsPresent = replicateParams.isAlwaysConsiderAsSuccessIfDocsPresent();
            SimpleTask checkDocsExistenceTask = new SimpleTask() {

                /**
                 * @throws IOException If any of the documents is missing locally; replication is then started in onError().
                 */
                @Override
                protected void doInBackground() throws Exception {
                    validateDocsExistence(uniqueDocIds);
                }

                @Override
                protected void onError(Throwable t) {
                    // Any failure of the local check, not only a missing document, falls through
                    // to replication.
                    replicate(root, replicateParams);
                }

                @Override
                protected void onSuccess() {
                    // Everything was found locally: Success runs at once, with no loading
                    // indicator and no replication.
                    NavEventsUtils.runEvents(onEvents, NavEvent.NavEventType.Success, new RenderValues(), mApp);
                }
            };

            // A) checkDocsExistence() : validate first if the documents are already exists in local couch instance, yes: return success; no: try to replicate
            if (alwaysConsiderAsSuccessIfDocsPresent) {
                checkDocsExistenceTask.execute();

            } else { // B) replicate(): a) replicate the documents, b) check documents existence, c) emit success if found, d) emit error if missing
                replicate(root, replicateParams);
            }

        }
    }

    /**
     * Starts one replication for the id set unless the tracker already holds one for it,
     * optionally showing a loading indicator tied to that tracker entry.
     */
    private void replicate(final Fragment root, final ReplicateParams replicateParams) {

        final HashSet<String> uniqueDocIds = new HashSet<>(replicateParams.getDocIds());
        final List<NavEvent> onEvents = replicateParams.getNavEventSpecs();
        final boolean showLoadingIndicator = replicateParams.getShowLoadingIndicator();
        final String loadingTitle = replicateParams.getLoadingTitle();

        //------------------------------ different performance/stability optimizations ------------------------------
        final boolean replicationAlreadyRunning = OneTimeReplicationTracker.isLoadingDispatcherExists(uniqueDocIds);

        // As in the cache function, the running check above must precede getLoadingDispatcher,
        // which registers a dispatcher for this id set when none exists.
        UrlCacher.LoadingStatusDispatcher<LoadingFragment> dispatcher = null;

        if (showLoadingIndicator) {

            LoadingFragment loadingFragment = LoadingFragment.newInstance(true, loadingTitle);
            String newFragmentTag = "loading_fragment_" + loadingFragment.hashCode();
            addTopFragment(loadingFragment, newFragmentTag, root.getActivity());
            dispatcher = OneTimeReplicationTracker.getLoadingDispatcher(uniqueDocIds, loadingFragment);     // Get LoadingDispatcher  (or create new with this loadingFragment)
        }


        //------------------------------ Caching task starts ------------------------------
        if (!replicationAlreadyRunning) {

            final UrlCacher.LoadingStatusDispatcher<LoadingFragment> dispatcher1 = dispatcher;

            SimpleTask docsLoadingTask = new SimpleTask() {

                @Override
                protected void doInBackground() throws CouchbaseLiteException, InterruptedException, IOException {

                    Replication replicationTask = mServiceManager.startDocsReplication(uniqueDocIds);

                    // Every poll waits the same 1000 ms; the delay never grows.
                    long incrementalDelay = TimeUnit.SECONDS.toMillis(1);

                    // Poll the replication; stop it if the device goes offline or the loading indicator was cancelled
                    while (replicationTask.isRunning()) {

                        //------------------------------ stop replication if device is offline or hud was closed ------------------------------
                        if (!NetworkHelper.isOnline() || (showLoadingIndicator && dispatcher1.isCancellationRequested())) {
                            // Reached when offline or when the loading indicator asked to cancel.
                            // dispatcher1 is only read when show_hud is on, and that is exactly
                            // when it was created.
                            replicationTask.stop();
                            break;
                        }
                        Thread.sleep(incrementalDelay);
                    }

                    /**
                     *  If there is an error or the device is offline: throw exception
                     *  Unless "alwaysConsiderAsSuccessIfDocsPresent" parameter (from appscript) is set to TRUE.
                     */
                    if ((null != replicationTask.getLastError() || !NetworkHelper.isOnline()) && !replicateParams.isAlwaysConsiderAsSuccessIfDocsPresent()) {
                        // With success_on_exists on, errors and the offline state are ignored and
                        // the existence check below alone decides. The cause is null when being
                        // offline is the only problem.
                        throw new IOException("One Time Replication failed", replicationTask.getLastError());
                    }

                    // Fails unless all the documents are present locally
                    validateDocsExistence(uniqueDocIds);
                }

                @Override
                protected void onError(Throwable t) {

                    // Reached for a replication error, offline state, an interrupted sleep or a
                    // document still missing after replication.
                    PrireRoLog.e(TAG, "documents not replicated: " + uniqueDocIds, t);

                    // ------------------------------  handling the ongoing cache task to ensure singleton behaviour ------------------------------
                    OneTimeReplicationTracker.removeDispatcher(uniqueDocIds);

                    // Check if loadingFragment is still added
                    LoadingFragment currentLoadingFragment = null;
                    if (null != dispatcher1)
                        currentLoadingFragment = dispatcher1.getLoadingStatusReceiver();

                    // Only run the fail events if the loading indicator is disabled or still added
                    if (!showLoadingIndicator || (null != currentLoadingFragment && currentLoadingFragment.isAdded())) {

                        AppHelper.onActivityVisible(new AppHelper.OnAppVisibleCallBack() {
                            @Override
                            public void onAppVisible(FragmentManager currentFragmentManager) {
                                if (showLoadingIndicator) {
                                    currentFragmentManager.popBackStack();          // pop loading indicator
                                }

                                // execute onFail nav events
                                NavEventsUtils.runEvents(onEvents, NavEvent.NavEventType.Fail, new RenderValues(), mApp);
                            }
                        });

                    }

                    // The offline dialog appears whether or not the Fail events ran.
                    if (!NetworkHelper.isOnline()) {
                        ErrorDialog ed = new ErrorDialog();
                        ed.show(TrHelper.getInstance().findBundled("general.network_expired"));
                    }

                }

                @Override
                protected void onSuccess() {

                    //-------------------- handling the ongoing cache task to ensure singleton behaviour --------------------
                    OneTimeReplicationTracker.removeDispatcher(uniqueDocIds);

                    LoadingFragment currentLoadingFragment = null;
                    if (null != dispatcher1)
                        currentLoadingFragment = dispatcher1.getLoadingStatusReceiver();

                    // Do not emit onSuccess() if the loading indicator is enabled
                    // and the loading fragment is no longer added
                    if (!showLoadingIndicator || (null != currentLoadingFragment && currentLoadingFragment.isAdded())) {

                        // execute onSuccess nav events
                        // Execute only if loadingFragment was shown and it's still there or it's disabled.
                        AppHelper.onActivityVisible(new AppHelper.OnAppVisibleCallBack() {
                            @Override
                            public void onAppVisible(FragmentManager currentFragmentManager) {
                                // clear the loading fragment
                                if (showLoadingIndicator) {
                                    currentFragmentManager.popBackStack();
                                }
                                // Unlike the cache function, Success events get no extra render
                                // values here.
                                NavEventsUtils.runEvents(onEvents, NavEvent.NavEventType.Success, new RenderValues(), mApp);
                            }
                        });
                    }
                }
            };

            docsLoadingTask.execute();
        }
    }


    /**
     * Iterates over each provided docId and tries to get it from local couch instance.
     * @param uniqueDocIds set of ids (strings)
     * @throws IOException if at least one document is missing in local couch
     */
    private void validateDocsExistence(HashSet<String> uniqueDocIds) throws IOException {

        // Only a get that throws fails the check; the fetched documents are discarded, and an
        // empty id set always passes.
        PrireRoDatabase eventDatabase = PrireRoApplication.getInstance().getActiveEvent().getDeviceDatabase();

        for (String docId : uniqueDocIds) {
            eventDatabase.get(PrireRoDocument.class, docId);
        }
    }

    /**
     * Parameters bound by Jackson. show_hud and success_on_exists both default to true when
     * absent; success_on_exists picks the check-first path in execute.
     */
    public static class ReplicateParams {

        @JsonProperty("document_ids")
        List<String> mDocIds;

        @JsonProperty("on")
        List<NavEvent> mNavEventSpecs;

        @JsonProperty("show_hud")
        boolean showLoadingIndicator = true;

        @JsonProperty("success_on_exists")
        boolean alwaysConsiderAsSuccessIfDocsPresent = true;

        @JsonProperty("loading_title")
        String loadingTitle;

        public List<String> getDocIds() {
            return mDocIds;
        }

        public boolean getShowLoadingIndicator() {
            return showLoadingIndicator;
        }

        public List<NavEvent> getNavEventSpecs() {
            return mNavEventSpecs;
        }

        public String getLoadingTitle() {
            return loadingTitle;
        }

        public boolean isAlwaysConsiderAsSuccessIfDocsPresent() {
            return alwaysConsiderAsSuccessIfDocsPresent;
        }
    }

}
