package com.prirero.android.helpers;

import android.content.Context;
import android.os.Build;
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
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Context context, View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * A lock named by the given key, held while data is loaded.
     */
    public static DataLoadingLock getLock(Context context, String name) {
        throw new UnsupportedOperationException("gap");
    }

    public static class DataLoadingLock {

        public void releaseIfHeld() {
            throw new UnsupportedOperationException("gap");
        }
    }
}
