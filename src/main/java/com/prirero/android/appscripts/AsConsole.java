/*
 * Gives scripts a console whose log writes any value, null included, to the info log under the
 * class's simple name.
 */
package com.prirero.android.appscripts;

import com.prirero.android.utils.PrireRoLog;

/**
 * The scripts' console object.
 */
public class AsConsole {

    private static final String TAG = AsConsole.class.getSimpleName();

    public void log(Object message) {
        PrireRoLog.i(TAG, String.valueOf(message));
    }
}
