/*
 * Opens a nav screen as the top fragment. It builds a nav document map from the query parameters,
 * keyed by "_id". If the id names a cached nav in the application, or a document in the active
 * event's device database, those fields are merged under the query parameters. loadNavDocument
 * converts the map to a NavDocument and creates a NavFragment. It then adds that fragment on top,
 * full screen only on tablets whose document asks for it.
 */
package com.prirero.android.functions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Strings;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.models.NavDocument;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;

import java.util.HashMap;
import java.util.Map;

class OpenNavFunction extends UIPrireRoFunction {

    /* Static Constants */

    protected static final String TAG = OpenNavFunction.class.getSimpleName();
    PrireRoApplication mApp = PrireRoApplication.getInstance();

    /* Public Methods */

    @SuppressWarnings("unchecked")
    @Override
    public void execute(final Fragment root, final Activity activity) {

        // With no activity there is no FragmentManager or drawer state to use, so the call does
        // nothing.
        if (activity == null) return;

        final FragmentManager fmgr = activity.getFragmentManager();
        // The nav animates only when the drawer is closed; the activity must be a PrireRoActivity
        // for this cast.
        final boolean animateNav = ((PrireRoActivity) activity).isNavDrawerOpen() == false;

        final Map<String, Object> queryParams = this.getParameters();
        final String navDocId = (String) queryParams.get("_id");

        final Map<String, Map<String, Object>> allNavs = mApp.getAllNavs();

        // If no _id provided, simply load the document.
        if (Strings.isNullOrEmpty(navDocId)) {
            loadNavDocument(fmgr, queryParams, animateNav, activity);
        } else if (allNavs.containsKey(navDocId)) {
            // The cached map is copied, so the putAll below leaves mApp's copy unchanged.
            Map<String, Object> cachedNavDoc = allNavs.get(navDocId);
            Map<String, Object> navDoc = new HashMap<String, Object>();
            navDoc.putAll(cachedNavDoc);
            // Query parameters are applied last, so they win on shared keys. For example, a cached
            // title "A" with query title=B gives "B".
            navDoc.putAll(queryParams);
            loadNavDocument(fmgr, navDoc, animateNav, activity);
        } else {
            // Otherwise, fetch the rest of the document and load it.
            new AsyncTask<Void, Void, Map<String, Object>>() {
                @Override
                protected Map<String, Object> doInBackground(Void... params) throws Exception {
                    Map<String, Object> doc;
                    PrireRoDatabase db = mApp.getActiveEvent().getDeviceDatabase();
                    try {
                        // The returned document map itself is changed by this putAll. It is not
                        // copied first.
                        doc = db.get(Map.class, navDocId);
                        doc.putAll(queryParams); // get the combined doc
                    } catch (Exception e) {
                        // assume no doc exists
                        doc = queryParams;
                    }
                    // A failed lookup falls back to the bare query parameters. A missing document
                    // still opens a nav built only from the query.
                    return doc;
                }

                @Override
                protected void onError(Throwable t) {
                    // The throwable itself is not passed to the log.
                    PrireRoLog.e(TAG, "Unable to load fragment with the id: " + navDocId);
                }

                @Override
                protected void onSuccess(Map<String, Object> result) {
                    loadNavDocument(fmgr, result, animateNav, activity);
                }
            }.execute();
        }

    }

    /* Protected Methods */
    protected void loadNavDocument(FragmentManager fmgr, Map<String, Object> info, boolean animateNav, Activity activity) {
        try {
            // Use Jackson to create the info map as a NavDocument
            ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();
            // If the map does not fit NavDocument, convertValue throws. The outer catch only logs
            // it, and no fragment is added.
            NavDocument navDocument = mapper.convertValue(info, NavDocument.class);
            NavFragment<?> frg = null;
            try {
                // On IllegalStateException the method returns before any fragment transaction.
                frg = NavFragment.createNavFragment(navDocument, mUri.isBeforeStart(), true);
            } catch (IllegalStateException ise) {
                PrireRoLog.e(TAG, "Unable to create fragment", ise);
                return;
            }

            /**
             * tablet code
             */
            boolean fullScreen = false;
            // fullScreen stays false on non-tablets even if the document is marked full screen.
            if(mApp.isTablet()){
                if(navDocument.isFullscreen()) fullScreen = true;
            }

            // The document's id is passed as the fragment's tag.
            addTopFragment(frg, navDocument.getId(),fullScreen, activity);
        } catch (Exception e) {
            PrireRoLog.e(TAG, "Unable to execute fragment transaction!", e);
        }

    }

}
