/*
 * Navigates back through the fragment back stack to the nav whose "_id" is given. The ids
 * "nav_home" and "nav_home1" clear the whole stack and call showHideSlidingPanels(false). Any
 * other id pops entries above the entry of that name. Failures are logged as warnings.
 */
package com.prirero.android.functions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.utils.PrireRoLog;

import java.util.Map;

class ShowNavFunction extends PrireRoFunction {
    @SuppressWarnings("unchecked")
    @Override
    public void execute(Fragment frg, Activity activity) {

        // The cast requires the activity to be a PrireRoActivity.
        PrireRoActivity prireRoActivity = (PrireRoActivity) activity;

        Map<String, Object> queryParams = getParameters();
        String navDocId = (String) queryParams.get("_id");

        FragmentManager fmgr = frg.getFragmentManager();

        // "_id" is required here, because a null navDocId makes equals throw before either branch
        // runs.
        if (navDocId.equals("nav_home1") || navDocId.equals("nav_home")) {
            try {
                FragmentHelper.clearFragmentsBackStack(fmgr); // remove all the nav fragments from the back-stack along with the fragments that were attached to them
                prireRoActivity.showHideSlidingPanels(false);
            } catch (Exception e) {
                PrireRoLog.w(TAG, "Unable to pop backstack to " + navDocId, e);
            }
        } else {
            try {
                // With flags 0, the entry named navDocId stays and only entries above it are
                // popped. If no entry has that name, nothing is popped.
                fmgr.popBackStackImmediate(navDocId, 0); // pop the backstack synchronously
            } catch (Exception e) {
                PrireRoLog.w(TAG, "Unable to pop backstack to " + navDocId, e);
            }

        }
    }
}
