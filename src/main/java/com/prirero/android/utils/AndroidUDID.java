package com.prirero.android.utils;

/**
 * The device's unique id.
 */
public final class AndroidUDID {

    private AndroidUDID() {
    }

    public static String getUdid() {
        throw new UnsupportedOperationException("gap");
    }
}
