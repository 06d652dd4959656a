/*
 * Reports whether the device has a connected active network, finds a non-loopback IPv4 address by
 * walking the network interfaces, and sets the timeouts used on an OkHttp client.
 */
package com.prirero.android.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.prirero.android.PrireRoApplication;

import com.prirero.android.utils.PrireRoLog;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import com.squareup.okhttp.OkHttpClient;

/**
 * Network state and HTTP client settings.
 */
public class NetworkHelper {

    public static boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) PrireRoApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, reported as offline; a network that is still connecting
        // also counts as offline.
        return info != null && info.isConnected();
    }

    /**
     * The device's first IPv4 address that is not a loopback one, or null.
     */
    public static String getIpAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // IPv6 addresses are skipped; interfaces are taken in the order the system
                    // lists them and the first match wins.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            // getNetworkInterfaces may return null, which Collections.list turns into a
            // NullPointerException; both cases are logged and the method returns null.
            PrireRoLog.w(NetworkHelper.class.getSimpleName(), "No network interfaces: " + e);
        }
        return null;
    }

    public static void configureOkHttpClient(OkHttpClient client) {
        // Connecting may take up to 15 seconds, and each read or write may wait up to 30 seconds.
        client.setConnectTimeout(15, TimeUnit.SECONDS);
        client.setReadTimeout(30, TimeUnit.SECONDS);
        client.setWriteTimeout(30, TimeUnit.SECONDS);
    }
}
