package com.prirero.android.helpers;

import android.app.Activity;
import android.app.Application;
import android.app.FragmentManager;
import android.os.Bundle;

/**
 * Tracks whether an activity of the app is visible.
 */
public class AppHelper {

    /**
     * Calls back with the visible activity's fragment manager, at once or as soon as an activity
     * becomes visible.
     */
    public static void onActivityVisible(OnAppVisibleCallBack callBack) {
        throw new UnsupportedOperationException("gap");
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
