package com.prirero.android.helpers;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.api.DirectoryService;
import com.prirero.android.api.RemoteUrlLoader;
import com.prirero.android.models.ActivationInfo;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Loads the login screen's activation info and applies the app branding to its texts.
 */
public class ActivationHelper {

    private static final String TAG = ActivationHelper.class.getSimpleName();
    /** The translations of the last activation info loaded from the server. */
    private static final String I18N_CACHE_FILE = "activation_i18n.json";

    private static volatile Map<String, Object> sI18n = new HashMap<String, Object>();

    /**
     * Loads fresh activation info from the directory service and caches its translations; the
     * fallback when that fails.
     */
    public static ActivationInfo loadActivationInfoWithCachedi18n() throws IOException {
        PrireRoApplication app = PrireRoApplication.getInstance();
        String url = DirectoryService.getDirectoryServiceUrl() + "/api/v1/activation_info?branding="
                + app.getAppBranding() + "&lang=" + Locale.getDefault().getLanguage();
        try {
            Response response = new RemoteUrlLoader(url).get();
            if (!response.isSuccessful()) {
                response.body().close();
                throw new IOException("HTTP " + response.code());
            }
            ActivationInfo info = ObjectMapperFactory.getObjectMapper().readValue(response.body().byteStream(), ActivationInfo.class);
            if (info.i18n != null) {
                ObjectMapperFactory.getObjectMapper().writeValue(cacheFile(), info.i18n);
            }
            return withCachedI18n(info);
        } catch (IOException e) {
            PrireRoLog.w(TAG, "Unable to load the activation info, using the fallback", e);
            return getLoginConfigurationFallbackWithCachedi18n();
        }
    }

    /**
     * The offline fallback login configuration (res/raw), with the cached translations.
     */
    public static ActivationInfo getLoginConfigurationFallbackWithCachedi18n() throws IOException {
        InputStream in = PrireRoApplication.getInstance().getResources().openRawResource(R.raw.activation_fallback);
        try {
            return withCachedI18n(ObjectMapperFactory.getObjectMapper().readValue(in, ActivationInfo.class));
        } finally {
            in.close();
        }
    }

    /**
     * The text for a key: the branding's own text ("<branding>.<key>"), else the activation
     * info's, else the bundled one; a text that is no key comes back as it is.
     */
    public static String translateBranding(String text) {
        if (text == null) {
            return null;
        }
        Object translated = sI18n.get(PrireRoApplication.getInstance().getAppBranding() + "." + text);
        if (translated == null) {
            translated = sI18n.get(text);
        }
        return translated != null ? translated.toString() : TrHelper.getInstance().findBundled(text);
    }

    /**
     * The info's own translations, overlaid by the cached ones, become the texts translated.
     */
    private static ActivationInfo withCachedI18n(ActivationInfo info) throws IOException {
        Map<String, Object> i18n = new HashMap<String, Object>();
        if (info.i18n != null) {
            i18n.putAll(info.i18n);
        }
        File cache = cacheFile();
        if (cache.isFile()) {
            i18n.putAll(ObjectMapperFactory.getObjectMapper().readValue(cache, Map.class));
        }
        info.i18n = i18n;
        sI18n = i18n;
        return info;
    }

    private static File cacheFile() {
        return new File(PrireRoApplication.getInstance().getFilesDir(), I18N_CACHE_FILE);
    }
}
