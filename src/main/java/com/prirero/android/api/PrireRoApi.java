package com.prirero.android.api;

import com.prirero.android.models.PrireRoEvent;

/**
 * Names and URLs of an event's databases and APIs, on the device and on its node.
 */
public class PrireRoApi {

    public static String getDeviceDatabasePassword() {
        throw new UnsupportedOperationException("gap");
    }

    public static String getEventLocalDatabaseName(PrireRoEvent event) {
        throw new UnsupportedOperationException("gap");
    }

    public static String getEventLocalDatabaseUrl(PrireRoEvent event) {
        throw new UnsupportedOperationException("gap");
    }

    public static String getEventSettingsDatabaseName(PrireRoEvent event) {
        throw new UnsupportedOperationException("gap");
    }

    public static String getNodeApiEventUrl(PrireRoEvent event) {
        throw new UnsupportedOperationException("gap");
    }

    public static String getNodeDatabaseUrl(PrireRoEvent event) {
        throw new UnsupportedOperationException("gap");
    }
}
