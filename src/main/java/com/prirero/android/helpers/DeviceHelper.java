package com.prirero.android.helpers;

import android.content.Context;
import android.os.Build;
import android.view.View;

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
        throw new UnsupportedOperationException("gap");
    }

    public static void hideKeyboard(Context context, View view) {
        throw new UnsupportedOperationException("gap");
    }

    public static void showKeyboard(Context context, View view) {
        throw new UnsupportedOperationException("gap");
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
