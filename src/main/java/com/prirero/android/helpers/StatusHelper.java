package com.prirero.android.helpers;

import java.util.Map;

/**
 * App and device status reported with server requests.
 */
public class StatusHelper {

    public static Map<String, Object> getAppInfoAndDeviceStatus() {
        throw new UnsupportedOperationException("gap");
    }
}
