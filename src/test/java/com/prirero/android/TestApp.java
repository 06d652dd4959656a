package com.prirero.android;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.prirero.backend.Backend;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app as a person starts it, with its settings pointing at the backend stand-in, which
 * tests start on a free loopback port before the app starts.
 */
public class TestApp extends PrireRoApplication {

    static Backend backend;

    static Backend startBackend() throws Exception {
        backend = Backend.start(0, new File("stubs/backend/data"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.getPort()));
        return backend;
    }

    @Override
    public void onCreate() {
        if (backend != null) {
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putBoolean("ds_override", true).putString("ds_override_url", backend.getUrl()).commit();
        }
        super.onCreate();
    }

    /**
     * Runs the main looper until the condition holds, while background tasks go on.
     */
    static <T> T waitFor(Callable<T> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(20);
        }
        fail("Condition not reached in 20 s");
        return null;
    }
}
