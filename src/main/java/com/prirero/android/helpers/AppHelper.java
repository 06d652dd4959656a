package com.prirero.android.helpers;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.Application;
import android.app.FragmentManager;
import android.os.Bundle;

/**
 * Tracks whether an activity of the app is visible.
 */
public class AppHelper {

    private static Activity sVisibleActivity;
    private static final List<OnAppVisibleCallBack> sPendingCallBacks = new ArrayList<>();

    /**
     * Calls back with the visible activity's fragment manager, at once or as soon as an activity
     * becomes visible.
     */
    public static synchronized void onActivityVisible(final OnAppVisibleCallBack callBack) {
        if (sVisibleActivity != null) {
            final Activity activity = sVisibleActivity;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callBack.onAppVisible(activity.getFragmentManager());
                }
            });
        } else {
            sPendingCallBacks.add(callBack);
        }
    }

    /**
     * Set by the activity when it starts (null when it stops); runs the callbacks that waited.
     */
    public static synchronized void setVisibleActivity(Activity activity) {
        sVisibleActivity = activity;
        if (activity != null) {
            List<OnAppVisibleCallBack> pending = new ArrayList<>(sPendingCallBacks);
            sPendingCallBacks.clear();
            for (OnAppVisibleCallBack callBack : pending) {
                onActivityVisible(callBack);
            }
        }
    }

    public static synchronized Activity getVisibleActivity() {
        return sVisibleActivity;
    }

    public interface OnAppVisibleCallBack {
        void onAppVisible(FragmentManager fragmentManager);
    }

    /**
     * Lifecycle callbacks that do nothing; subclasses override the ones they need.
     */
    public static class ActivityVisibleListener implements Application.ActivityLifecycleCallbacks {

        public ActivityVisibleListener() {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
