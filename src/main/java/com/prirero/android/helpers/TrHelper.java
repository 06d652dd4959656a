package com.prirero.android.helpers;

import com.prirero.android.PrireRoApplication;

import java.util.Map;

/**
 * Looks up translated texts by key.
 */
public class TrHelper {

    private static TrHelper sInstance;

    private TrHelper() {
    }

    public static synchronized TrHelper getInstance() {
        if (sInstance == null) {
            sInstance = new TrHelper();
        }
        return sInstance;
    }

    /**
     * The text for the key in the active event's translations.
     */
    public String find(String key) {
        throw new UnsupportedOperationException("gap");
    }

    /**
     * The text for the key in the translations bundled with the app (res/raw/i18n.json, loaded
     * by PrireRoApplication). A key without text gives the key itself.
     */
    public String findBundled(String key) {
        Map<String, Object> bundled = PrireRoApplication.getInstance().getBundledTrDocument();
        Object text = bundled == null ? null : bundled.get(key);
        return text == null ? key : text.toString();
    }
}
