package com.prirero.android.api;

import com.google.common.base.Strings;

/**
 * Where the directory service is: the built-in one, or the override set from the preferences.
 */
public class DirectoryService {

    public static final String DEFAULT_DS_URL = "https://ds.eventapp.example";

    private static String sCustomDsUrl;

    /**
     * The base URL, without a trailing slash.
     */
    public static String getDirectoryServiceUrl() {
        String url = Strings.isNullOrEmpty(sCustomDsUrl) ? DEFAULT_DS_URL : sCustomDsUrl;
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    public static void setCustomDsUrl(String customDsUrl) {
        sCustomDsUrl = customDsUrl;
    }
}
