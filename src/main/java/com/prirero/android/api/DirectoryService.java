package com.prirero.android.api;

/**
 * Where the directory service is: the built-in one, or the override set from the preferences.
 */
public class DirectoryService {

    private static String sCustomDsUrl;

    public static String getDirectoryServiceUrl() {
        throw new UnsupportedOperationException("gap");
    }

    public static void setCustomDsUrl(String customDsUrl) {
        sCustomDsUrl = customDsUrl;
    }
}
