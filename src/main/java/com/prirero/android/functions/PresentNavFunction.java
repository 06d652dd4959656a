package com.prirero.android.functions;

import android.app.Activity;
import android.app.Fragment;

import com.prirero.android.helpers.FragmentHelper;

/**
 * spot:// function for executing 'prirero://presentnav` target-string.
 */
public class PresentNavFunction extends OpenNavFunction {

    /* Public Methods */

    @SuppressWarnings("unchecked")
    @Override
    public void execute(final Fragment root, Activity activity) {

        // Clear the back stack and close the nav drawer first
        FragmentHelper.clearFragmentsBackStack(activity.getFragmentManager());
        // Runs before super.execute, so the new nav is added to an emptied back stack after the
        // drawer has been told to close.
        HideSpotmanFunction hideSpotmanFunction = new HideSpotmanFunction();
        hideSpotmanFunction.execute(root, activity);

        // Then the rest of the nav functionality
        super.execute(root, activity);
    }

}
