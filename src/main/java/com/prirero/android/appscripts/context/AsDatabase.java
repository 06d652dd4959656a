package com.prirero.android.appscripts.context;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.appscripts.AsListenerFunction;
import com.prirero.android.utils.ObjectMapperFactory;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJSON;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The active event's device database as the app scripts see it: documents are read and written
 * synchronously; change listeners run later on the event loop with the change row
 * ({seq, id, changes: [{rev}], deleted}).
 */
public class AsDatabase {

    /** Listener id to the database and Couchbase listener it was added to. */
    private static final Map<String, Object[]> listeners = new HashMap<>();

    private final Scriptable scope;

    public AsDatabase(Scriptable scope) {
        this.scope = scope;
    }

    /** The document with this id, or null when it does not exist. */
    public Object get(String docId) throws IOException {
        try {
            return database().get(Map.class, docId);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /**
     * Creates or (with _id and _rev) updates the document; the given object receives the new
     * _id and _rev, and the stored document is returned.
     */
    public Object put(Object document) throws IOException {
        String json = (String) NativeJSON.stringify(Context.getCurrentContext(), scope, document, null, null);
        Map<String, Object> doc = ObjectMapperFactory.getObjectMapper().readValue(json, Map.class);
        database().create(doc);
        if (document instanceof Scriptable) {
            ScriptableObject.putProperty((Scriptable) document, "_id", doc.get("_id"));
            ScriptableObject.putProperty((Scriptable) document, "_rev", doc.get("_rev"));
        }
        return doc;
    }

    /** Calls the function with each change row of the database; returns an id for removeListener. */
    public String addListener(Function function) throws CouchbaseLiteException {
        final AsListenerFunction listener = new AsListenerFunction(function, Context.getCurrentContext(), scope);
        Database db = PrireRoApplication.getInstance().getCouchbaseManager().getDatabase(database().getName());
        Database.ChangeListener changeListener = new Database.ChangeListener() {
            @Override
            public void changed(Database database, Map<String, Object> change) {
                listener.trigger(change);
            }
        };
        db.addChangeListener(changeListener);
        synchronized (listeners) {
            listeners.put(listener.getId(), new Object[]{db, changeListener});
        }
        return listener.getId();
    }

    public void removeListener(String listenerId) {
        synchronized (listeners) {
            remove(listeners.remove(listenerId));
        }
    }

    public static void removeAllDbListeners() {
        synchronized (listeners) {
            for (Object[] entry : listeners.values()) {
                remove(entry);
            }
            listeners.clear();
        }
    }

    private static void remove(Object[] entry) {
        if (entry != null) {
            ((Database) entry[0]).removeChangeListener((Database.ChangeListener) entry[1]);
        }
    }

    private static PrireRoDatabase database() {
        return PrireRoApplication.getInstance().getActiveEvent().getDeviceDatabase();
    }
}
