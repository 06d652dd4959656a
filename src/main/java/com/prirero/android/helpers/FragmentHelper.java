package com.prirero.android.helpers;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;

/**
 * Fragment transactions shared by the screens and functions.
 */
public class FragmentHelper {

    public static void addTopFragment(Fragment fragment, String tag, boolean fullScreen, Activity activity) {
        throw new UnsupportedOperationException("gap");
    }

    public static void addTopFragment(Fragment fragment, String tag, boolean fullScreen, Activity activity, Fragment parentFragment) {
        throw new UnsupportedOperationException("gap");
    }

    public static void clearFragmentsBackStack(FragmentManager fragmentManager) {
        throw new UnsupportedOperationException("gap");
    }
}
