package com.prirero.android.helpers;

import com.prirero.android.models.ActivationInfo;

/**
 * Loads the login screen's activation info and applies the app branding to its texts.
 */
public class ActivationHelper {

    /**
     * Loads fresh activation info from the server, with the cached translations.
     */
    public static ActivationInfo loadActivationInfoWithCachedi18n() {
        throw new UnsupportedOperationException("gap");
    }

    /**
     * The offline fallback login configuration, with the cached translations.
     */
    public static ActivationInfo getLoginConfigurationFallbackWithCachedi18n() {
        throw new UnsupportedOperationException("gap");
    }

    public static String translateBranding(String text) {
        throw new UnsupportedOperationException("gap");
    }
}
