package com.prirero.android.api;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.utils.AndroidUDID;

import java.util.Locale;

/**
 * Names and URLs of an event's databases and APIs, on the device and on its node.
 */
public class PrireRoApi {

    public static String getDeviceDatabasePassword() {
        return AndroidUDID.getUdid();
    }

    /**
     * One database per event and person, since a device may hold the same event for two people.
     */
    public static String getEventLocalDatabaseName(PrireRoEvent event) {
        return ("event_" + event.getEventId() + "_" + event.getPersonId()).toLowerCase(Locale.US);
    }

    public static String getEventLocalDatabaseUrl(PrireRoEvent event) {
        return PrireRoApplication.getInstance().getDeviceServer().getUrl() + "/" + getEventLocalDatabaseName(event);
    }

    public static String getEventSettingsDatabaseName(PrireRoEvent event) {
        return getEventLocalDatabaseName(event) + "_settings";
    }

    public static String getNodeApiEventUrl(PrireRoEvent event) {
        return event.getNodeUrl() + "/api/v1/events/" + event.getEventId();
    }

    /**
     * The event's database on its node, which the device replicates from.
     */
    public static String getNodeDatabaseUrl(PrireRoEvent event) {
        return event.getNodeUrl() + "/" + ("event_" + event.getEventId()).toLowerCase(Locale.US);
    }
}
