package com.prirero.android.appreload;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.prirero.android.utils.ReloadTriggers;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Matches the app reload broadcasts named by the given reload triggers.
 * <p>
 * The broadcasts (sent through LocalBroadcastManager by the ServiceManager changes feed, one set
 * per stored revision of the active event's device database): one with the action
 * {@link #ACTION_DOC_ID} + document id, and one with the action {@link #ACTION_DOC_TYPE} + type
 * for each distinct "type" and "fp_type" value of the document. Each carries
 * {@link #EXTRA_DOC_ID} and, unless the document was deleted, {@link #EXTRA_DOC}: the document as
 * a HashMap.
 */
public class AppReloadFilter extends IntentFilter {

    public static final String ACTION_DOC_ID = "com.prirero.android.appreload.DOC_ID:";
    public static final String ACTION_DOC_TYPE = "com.prirero.android.appreload.DOC_TYPE:";
    public static final String EXTRA_DOC_ID = "doc_id";
    public static final String EXTRA_DOC = "doc";

    /**
     * Null triggers match nothing.
     */
    public AppReloadFilter(ReloadTriggers reloadTriggers) {
        if (reloadTriggers != null) {
            for (String id : reloadTriggers.getIds()) {
                addAction(ACTION_DOC_ID + id);
            }
            for (String type : reloadTriggers.getTypes()) {
                addAction(ACTION_DOC_TYPE + type);
            }
        }
    }

    /**
     * Sends the broadcasts of a changed document; doc is null when it was deleted.
     */
    public static void broadcastChange(Context context, String docId, Map<String, Object> doc) {
        Set<String> actions = new LinkedHashSet<>();
        actions.add(ACTION_DOC_ID + docId);
        if (doc != null) {
            for (String field : new String[]{"type", "fp_type"}) {
                if (doc.get(field) instanceof String) {
                    actions.add(ACTION_DOC_TYPE + doc.get(field));
                }
            }
        }
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        for (String action : actions) {
            Intent intent = new Intent(action).putExtra(EXTRA_DOC_ID, docId);
            if (doc != null) {
                // A copy each, since receivers may change it.
                intent.putExtra(EXTRA_DOC, new HashMap<>(doc));
            }
            broadcastManager.sendBroadcast(intent);
        }
    }
}
