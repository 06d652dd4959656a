package com.prirero.android.helpers;

import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;

import com.prirero.android.PrireRoApplication;

import java.util.Map;

/**
 * Looks up translated texts by key.
 */
public class TrHelper {

    private static TrHelper sInstance;

    private PrireRoEvent mTranslatedEvent;
    private Map<String, Object> mEventTrDoc;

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
    public synchronized String find(String key) {
        PrireRoEvent event = PrireRoApplication.getInstance().getActiveEvent();
        if (event != mTranslatedEvent) {
            mTranslatedEvent = event;
            mEventTrDoc = null;
            if (event != null && event.getDeviceDatabase() != null) {
                try {
                    mEventTrDoc = event.getDeviceDatabase().get(Map.class, "i18n");
                } catch (IOException e) {
                    PrireRoLog.w(TrHelper.class.getSimpleName(), "No translations for event " + event.getEventId());
                }
            }
        }
        Object text = mEventTrDoc == null ? null : mEventTrDoc.get(key);
        return text == null ? findBundled(key) : text.toString();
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
