/*
 * Static helpers built on Android system services: build and model strings for display, showing
 * and hiding the soft keyboard, and a partial wake lock that getLock acquires and the caller later
 * frees with releaseIfHeld.
 */
package com.prirero.android.helpers;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Device information, soft keyboard and data loading locks.
 */
public class DeviceHelper {

    public static boolean isJellyBeanMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static String getDeviceModelName() {
        return Build.MODEL;
    }

    public static String getDeviceLongName() {
        return Build.MANUFACTURER + " " + Build.MODEL + " (Android " + Build.VERSION.RELEASE + ")";
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view's window token picks the window whose keyboard is hidden, so the view need not
        // have focus.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Context context, View view) {
        if (view == null) {
            return; // no view has the focus yet
        }
        // Focus comes first because showSoftInput acts on the view the input method serves;
        // SHOW_IMPLICIT marks the request as not explicitly made by the user.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * A wake lock named by the given key, acquired here and held while data is loaded, so the
     * device doesn't sleep in the middle.
     */
    public static DataLoadingLock getLock(Context context, String name) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        DataLoadingLock lock = new DataLoadingLock(pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, name));
        // Acquired without a timeout, so the CPU stays awake until the lock is released.
        lock.mWakeLock.acquire();
        return lock;
    }

    public static class DataLoadingLock {

        private final PowerManager.WakeLock mWakeLock;

        DataLoadingLock(PowerManager.WakeLock wakeLock) {
            mWakeLock = wakeLock;
        }

        public void releaseIfHeld() {
            // Releasing a lock that is no longer held throws, so this check lets callers call it
            // more than once.
            if (mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        }
    }
}
