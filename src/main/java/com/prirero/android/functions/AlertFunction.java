package com.prirero.android.functions;

import android.app.Activity;
import android.app.Fragment;

import com.prirero.android.fragments.AlertDialogFragment;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;

import java.util.List;
import java.util.Map;

/**
 * spot:// function that provides opening alert dialogs
 */
class AlertFunction extends PrireRoFunction {

    protected static final String NAV_CONVERSATION = "nav_conversation";
    protected static final String TAG = AlertFunction.class.getSimpleName();

    @SuppressWarnings("unchecked")
    @Override
    public void execute(Fragment frg, Activity activity) {
        // Without a fragment there is no fragment manager to show the dialog with, so the call
        // only logs.
        if(frg == null){
            PrireRoLog.e(TAG, "No fragment manager to work with!");
            return;
        }

        Map<String, Object> queryParams = this.getParameters();
        if (queryParams == null) return;

        AlertDialogFragment adf;

        // The tag test runs only when the query carries nav_conversation; a calling fragment
        // not tagged nav_conversation then returns without showing anything.
        if(mUri.getQueryParams().contains(NAV_CONVERSATION)) {
            // new dialog to be shown only to conversation manager
            if(!NAV_CONVERSATION.equals(frg.getTag())) return;
        }

        List<Map<String, Object>> buttons = (List<Map<String, Object>>) queryParams.get("buttons");
        String title = MustacheHelper.execute((String) queryParams.get("title"), new RenderValues());
        String message = MustacheHelper.execute((String) queryParams.get("message"), new RenderValues());

        // fail silently and don't show anything
        if (queryParams.isEmpty()) return;

        adf = new AlertDialogFragment();
        adf.setButtons(buttons);
        adf.setTitle(title);
        adf.setMessage(message);
        adf.setBeforeStart(getUri().isBeforeStart());
        adf.setParentNavFragment(frg);
        // The dialog goes on the calling fragment's manager under one fixed tag and keeps that
        // fragment as its parent.
        adf.show(frg.getFragmentManager(), "AlertDialogFragment");
    }
}
