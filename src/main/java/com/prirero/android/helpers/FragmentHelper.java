package com.prirero.android.helpers;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

import com.prirero.android.R;

/**
 * Puts screens on top of each other. The first screen of the content pane is the event's home,
 * tagged "home"; each later one goes on the back stack under its tag.
 */
public class FragmentHelper {

    public static final String HOME_TAG = "home";

    public static void addTopFragment(Fragment fragment, String tag, boolean fullScreen, Activity activity) {
        addTopFragment(fragment, tag, fullScreen, activity, null);
    }

    /**
     * The parent fragment, when given, is the screen the new one works for.
     */
    public static void addTopFragment(Fragment fragment, String tag, boolean fullScreen, Activity activity, Fragment parentFragment) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        int container = fullScreen ? R.id.fullscreen_container : R.id.content_container;
        if (parentFragment != null) {
            fragment.setTargetFragment(parentFragment, 0);
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        if (!fullScreen && fragmentManager.findFragmentById(R.id.content_container) == null) {
            transaction.add(container, fragment, HOME_TAG);
        } else {
            transaction.replace(container, fragment, tag).addToBackStack(tag);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Pops every screen above the home.
     */
    public static void clearFragmentsBackStack(FragmentManager fragmentManager) {
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStackImmediate(fragmentManager.getBackStackEntryAt(0).getId(),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * The screen on top: a full screen one, else the content pane's.
     */
    public static Fragment getTopFragment(Activity activity) {
        Fragment top = activity.getFragmentManager().findFragmentById(R.id.fullscreen_container);
        return top != null ? top : activity.getFragmentManager().findFragmentById(R.id.content_container);
    }
}
