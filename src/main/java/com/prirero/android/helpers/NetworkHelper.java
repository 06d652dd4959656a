package com.prirero.android.helpers;

import com.squareup.okhttp.OkHttpClient;

/**
 * Network state and HTTP client settings.
 */
public class NetworkHelper {

    public static boolean isOnline() {
        throw new UnsupportedOperationException("gap");
    }

    public static String getIpAddress() {
        throw new UnsupportedOperationException("gap");
    }

    public static void configureOkHttpClient(OkHttpClient client) {
        throw new UnsupportedOperationException("gap");
    }
}
