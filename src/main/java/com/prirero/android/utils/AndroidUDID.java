/*
 * Returns ANDROID_ID when the platform gives a non-empty one; otherwise returns a random UUID made
 * on the first such call and kept in the private "udid" preferences.
 */
package com.prirero.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.prirero.android.PrireRoApplication;

import java.util.UUID;

/**
 * The device's unique id: the Android id, or an id made once and kept in the preferences.
 */
public final class AndroidUDID {

    private AndroidUDID() {
    }

    public static String getUdid() {
        Context context = PrireRoApplication.getInstance();
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId != null && !androidId.isEmpty()) {
            return androidId;
        }
        SharedPreferences prefs = context.getSharedPreferences("udid", Context.MODE_PRIVATE);
        String udid = prefs.getString("udid", null);
        // apply() writes asynchronously, but the in-memory preferences already hold the value, so
        // later calls in this process return the same id.
        if (udid == null) {
            udid = UUID.randomUUID().toString();
            prefs.edit().putString("udid", udid).apply();
        }
        return udid;
    }
}
