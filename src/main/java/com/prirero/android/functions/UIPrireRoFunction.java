package com.prirero.android.functions;

import android.app.Activity;
import android.app.Fragment;

import com.prirero.android.helpers.FragmentHelper;

/**
 * A prirero:// function that shows a screen.
 */
public abstract class UIPrireRoFunction extends PrireRoFunction {

    public UIPrireRoFunction() {
    }

    /**
     * In the content pane, the first screen becomes the home; any later one replaces the top and
     * goes on the back stack under the tag.
     */
    protected void addTopFragment(Fragment fragment, String tag, Activity activity) {
        addTopFragment(fragment, tag, false, activity);
    }

    protected void addTopFragment(Fragment fragment, String tag, boolean fullScreen, Activity activity) {
        FragmentHelper.addTopFragment(fragment, tag, fullScreen, activity);
    }
}
