package com.prirero.android.functions;

import android.app.Activity;
import android.app.Fragment;

import com.prirero.android.PrireRoActivity;

/**
 * prirero:// function that hides the navigation drawer.
 */
class HideSpotmanFunction extends PrireRoFunction {

    protected static final String TAG = HideSpotmanFunction.class.getSimpleName();

    @Override
    public void execute(final Fragment root, Activity activity) {

        // The fragment must be attached to a PrireRoActivity; any other activity makes this cast
        // throw ClassCastException.
        PrireRoActivity prireroActivity = (PrireRoActivity)root.getActivity();

        prireroActivity.closeNavDrawer();
    }
}
