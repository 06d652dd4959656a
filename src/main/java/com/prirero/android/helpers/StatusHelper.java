package com.prirero.android.helpers;

import com.prirero.android.PrireRoApplication;

import java.util.Map;

/**
 * App and device status reported with server requests.
 */
public class StatusHelper {

    /**
     * The app manifest with the build, network and battery state.
     */
    public static Map<String, Object> getAppInfoAndDeviceStatus() {
        PrireRoApplication app = PrireRoApplication.getInstance();
        Map<String, Object> status = app.getAppManifest();
        status.put("commit", app.getAppCommit());
        status.put("online", NetworkHelper.isOnline());
        status.put("battery_level", app.getBatteryLevel());
        status.put("battery_plugged", app.getBatteryPlugged());
        return status;
    }
}
