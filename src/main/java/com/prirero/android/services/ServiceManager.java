/*
 * Holds one process-wide instance that starts and stops the active event's Couchbase Lite
 * replications and a change listener on its device database. Pull and push run between the event's
 * device database and its node database and carry the event's auth headers. startEventReplication
 * first stops the previous pair through sleep. The changes feed turns every database change into a
 * local broadcast through AppReloadFilter and registers a receiver for the app scripts document,
 * so that a new revision reloads the scripts in the background. Both start methods tear down what
 * they replace before building anything new.
 */
package com.prirero.android.services;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.replicator.Replication;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.appreload.AppReloadFilter;
import com.prirero.android.appreload.receivers.AppReloadReceiver;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.models.AppScripts;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.models.ReplStreamType;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Single shared manager of the active event's background services: replication, the changes
 * feed and the config document receiver.
 */
public class ServiceManager {

    protected static final String TAG = ServiceManager.class.getSimpleName();
    /** The config document whose updates reload the app scripts. */
    public static final String APPSCRIPTS_DOC_ID = "appscripts";

    /**
     * Created lazily in getInstance, which is synchronized so that concurrent first calls still
     * create a single instance.
     */
    private static ServiceManager instance;

    /**
     * The running continuous replications of the event. Both are null while asleep, and mPush is
     * reused by flushReplication.
     */
    private Replication mPull;
    private Replication mPush;
    /**
     * The database and listener the feed is attached to, kept so that stopChangesFeed removes
     * exactly the listener it added.
     */
    private Database mFeedDb;
    private Database.ChangeListener mFeedListener;
    /**
     * Set only while registered; null means there is nothing to unregister.
     */
    private BroadcastReceiver mConfigDocReceiver;

    private ServiceManager() {
    }

    public static synchronized ServiceManager getInstance() {
        if (instance == null) {
            instance = new ServiceManager();
        }
        return instance;
    }

    private static PrireRoApplication app() {
        return PrireRoApplication.getInstance();
    }

    private static Database localDatabase(PrireRoEvent event) throws CouchbaseLiteException {
        // The event is dereferenced here, so a null event throws NullPointerException.
        return app().getCouchbaseManager().getDatabase(event.getDeviceDatabase().getName());
    }

    /**
     * A replication between the event's device database and its node database, with the
     * event's auth headers.
     */
    private static Replication newReplication(PrireRoEvent event, Replication.Direction direction) throws CouchbaseLiteException, IOException {
        // new URL throws MalformedURLException, which is an IOException, on a bad node URL;
        // callers catch it together with CouchbaseLiteException.
        Replication replication = new Replication(localDatabase(event), new URL(PrireRoApi.getNodeDatabaseUrl(event)), direction);
        Map<String, Object> headers = new HashMap<>();
        // Each header is sent only when its value is present, so an event without an auth key
        // replicates with no X-Auth-Key header.
        if (app().getEventXPrireRoId() != null) {
            headers.put("X-PrireRo-ID", app().getEventXPrireRoId());
        }
        if (event.getAuthKey() != null) {
            headers.put("X-Auth-Key", event.getAuthKey());
        }
        replication.setHeaders(headers);
        return replication;
    }

    /**
     * Starts a one-time pull replication of the given documents (null: of all).
     */
    public Replication startDocsReplication(Set<String> docIds) throws CouchbaseLiteException, IOException {
        Replication replication = newReplication(app().getActiveEvent(), Replication.Direction.PULL);
        // Copies the set into a list; a null set leaves the doc ID filter unset. This replication
        // is not kept in a field, so sleep does not stop it, and only the caller holds it.
        replication.setDocIds(docIds == null ? null : new ArrayList<>(docIds));
        replication.start();
        return replication;
    }

    /**
     * Starts the active event's continuous pull and push, replacing any running ones.
     */
    public synchronized void startEventReplication() {
        // Stops and clears the old pair first, even when there is no active event, so a missing
        // event leaves replication stopped.
        sleep();
        PrireRoEvent event = app().getActiveEvent();
        if (event == null) {
            return;
        }
        try {
            // Both are built before either starts, so a failure while building the push leaves
            // neither running.
            Replication pull = newReplication(event, Replication.Direction.PULL);
            Replication push = newReplication(event, Replication.Direction.PUSH);
            pull.setContinuous(true);
            push.setContinuous(true);
            pull.start();
            push.start();
            // The fields are set only after both have started; after an exception they stay null
            // from sleep.
            mPull = pull;
            mPush = push;
        } catch (CouchbaseLiteException | IOException e) {
            PrireRoLog.e(TAG, "Unable to start the event replication", e);
        }
    }

    /**
     * Pushes the local changes now: through the running push, else through a one-shot push.
     */
    public synchronized void flushReplication(ReplStreamType streamType) {
        // Only the upstream stream is flushed; any other type, null included, does nothing.
        if (streamType != ReplStreamType.UPSTREAM) {
            return;
        }
        if (mPush != null) {
            // Restarting the continuous push makes it send the pending changes now.
            mPush.restart();
        } else if (app().getActiveEvent() != null) {
            try {
                // The one-shot push is not kept in a field, so sleep will not stop it.
                newReplication(app().getActiveEvent(), Replication.Direction.PUSH).start();
            } catch (CouchbaseLiteException | IOException e) {
                PrireRoLog.e(TAG, "Unable to flush the upstream replication", e);
            }
        }
    }

    /**
     * Stops the event replication.
     */
    public synchronized void sleep() {
        if (mPull != null) {
            mPull.stop();
        }
        if (mPush != null) {
            mPush.stop();
        }
        // Cleared so that flushReplication falls back to a one-shot push and a second sleep does
        // nothing.
        mPull = null;
        mPush = null;
    }

    /**
     * Broadcasts every change of the active event's device database locally, as
     * {@link AppReloadFilter} describes, and registers the config document receiver.
     */
    public synchronized void startChangesFeed() {
        // Tearing down first keeps a repeated start from adding a second listener or receiver.
        stopChangesFeed();
        unregisterConfigDocUpdateReceiver();
        PrireRoEvent event = app().getActiveEvent();
        if (event == null) {
            return;
        }
        try {
            // If this fails, the feed stays stopped and no receiver is registered.
            mFeedDb = localDatabase(event);
        } catch (CouchbaseLiteException e) {
            PrireRoLog.e(TAG, "Unable to start the changes feed", e);
            return;
        }
        mFeedListener = new Database.ChangeListener() {
            @Override
            public void changed(Database database, Map<String, Object> change) {
                String docId = (String) change.get("id");
                Map<String, Object> doc = null;
                try {
                    // Deleted documents are broadcast with a null body, and so is a document whose
                    // read failed.
                    doc = Boolean.TRUE.equals(change.get("deleted")) ? null : database.getDocument(docId, false, false);
                } catch (IOException e) {
                    PrireRoLog.w(TAG, "Unable to read changed document " + docId, e);
                }
                AppReloadFilter.broadcastChange(app(), docId, doc);
            }
        };
        mFeedDb.addChangeListener(mFeedListener);
        // Registered last, so the receiver exists only while a feed is attached.
        registerConfigDocUpdateReceiver();
    }

    public synchronized void stopChangesFeed() {
        if (mFeedDb != null) {
            mFeedDb.removeChangeListener(mFeedListener);
        }
        // Cleared even when already null, so calling stop twice is harmless.
        mFeedDb = null;
        mFeedListener = null;
    }

    /**
     * Reloads the app scripts when their document changes.
     */
    private void registerConfigDocUpdateReceiver() {
        mConfigDocReceiver = new AppReloadReceiver() {
            @Override
            protected void onDocumentChanged(HashMap<String, Object> changedDoc) {
                // Copies the changed document so the background task works on its own map.
                final Map<String, Object> sources = new HashMap<>(changedDoc);
                // Skips the reload when scripts are disabled or when the broadcast _rev equals the
                // revision already loaded, so the same revision is not applied twice.
                if (!AppScripts.appScriptsEnabled() || AppScripts.getInstance().getCurrentRevision().equals(sources.get("_rev"))) {
                    return;
                }
                // Off the main thread, since the unload handlers are waited for.
                new SimpleTask() {
                    @Override
                    protected void doInBackground() {
                        AppScripts.getInstance().setSources(sources);
                    }
                }.execute();
            }
        };
        // The action joins ACTION_DOC_ID and the config document id, so this receiver listens only
        // on that document's action.
        LocalBroadcastManager.getInstance(app()).registerReceiver(mConfigDocReceiver,
                new IntentFilter(AppReloadFilter.ACTION_DOC_ID + APPSCRIPTS_DOC_ID));
    }

    public synchronized void unregisterConfigDocUpdateReceiver() {
        if (mConfigDocReceiver != null) {
            // Nulled after unregistering, so repeated calls do nothing.
            LocalBroadcastManager.getInstance(app()).unregisterReceiver(mConfigDocReceiver);
            mConfigDocReceiver = null;
        }
    }
}
