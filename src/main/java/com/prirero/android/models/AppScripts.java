/*
 * Process-wide holder of the current appscripts document and its revision. setSources strips
 * bookkeeping keys, runs unload handlers for any previous document, clears the require cache and
 * then runs load handlers. getJsSourceCode resolves a slash-separated path through the nested maps
 * to script text.
 */
package com.prirero.android.models;

import com.google.common.base.Strings;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.appscripts.AsExecutor;
import com.prirero.android.appscripts.AsGlobalEventHandlers;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;
import java.util.Map;

public class AppScripts {
    /**
     * Created on the first getInstance call and kept for the rest of the process.
     */
    private static AppScripts instance;
    private static final PrireRoApplication mApp = PrireRoApplication.getInstance();
    protected static final String TAG = AppScripts.class.getSimpleName();

    private Map<String, Object> sources;
    private String currentRevision;

    public static AppScripts getInstance() {
        if (instance == null) {
            instance = new AppScripts();
        }
        return instance;
    }

    public static boolean appScriptsEnabled() {
        if (mApp.getActiveEvent() != null && mApp.getActiveEvent().getManifest().getAppScripts() != null) {
            return true;
        }
        return false;
    }


    /**
     * Mutates the map it is given, removing the three bookkeeping keys and taking "_rev" out as
     * the revision string.
     */
    public void setSources(Map<String, Object> sources) {
        sources.remove("_id");
        sources.remove("fp_owner");
        sources.remove("fp_repl_priority");
        this.currentRevision = CouchTyper.toString(sources.remove("_rev"));

        // Unload handlers run only when a previous document exists, and only before the swap, so
        // they still see the old sources.
        if (this.sources != null) {
            new AsGlobalEventHandlers().executeOnUnloadScripts();
        }

        // The cache is cleared before the new sources are installed so that required modules are
        // not served from the old document.
        AsExecutor.clearRequireCache();
        this.sources = sources;

        new AsGlobalEventHandlers().executeOnLoadScripts();
    }

    /**
     * Drops the sources without running unload handlers; the revision is left as it was.
     */
    public void initValues() {
        sources = null;
    }

    public Map<String, Object> getLib() {
        return sources == null ? null : CouchTyper.toNullableMap(sources.get("lib"));
    }

    public Map<String, Object> getValue(String key) {
        return sources == null ? null : CouchTyper.toNullableMap(sources.get(key));
    }

    public Map<String, Object> getSources() {
        return sources;
    }

    /**
     * Each segment indexes one map level, so "lib/util" resolves to
     * sources.get("lib").get("util").
     */
    public String getJsSourceCode(final String scriptPath) throws IOException {
        final String[] pathSegments = scriptPath.split("/");
        Object leaf = sources;
        try {
            // walk the document along the path segments
            for (String segment : pathSegments) {
                leaf = ((Map) leaf).get(segment);
            }
            if (leaf == null) {
                throw new NullPointerException("Missing leaf");
            }
            return (String) leaf;

        } catch (ClassCastException | NullPointerException e) {
            final String noJsSourceFoundMsg = "No js source found in `appscripts` document for path: " + scriptPath;
            PrireRoLog.w(TAG, noJsSourceFoundMsg, e);
            throw new IOException(noJsSourceFoundMsg, e);
        }
    }

    public String getCurrentRevision() {
        // Returns an empty string rather than null when no revision has been set.
        return Strings.nullToEmpty(currentRevision);
    }
}
