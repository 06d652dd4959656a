package com.prirero.android;

import android.app.Fragment;
import android.app.FragmentManager;

import com.prirero.android.fragments.SyncFragment;
import com.prirero.android.functions.PrireRoFunction;

import org.robolectric.Robolectric;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Scanner;

/**
 * The app started from the launcher, ISNAR 2016 activated by Alice's code, then a nav opened
 * from the event's home once the event's data is pulled.
 */
final class EventStart {

    static PrireRoActivity activate() throws Exception {
        PrireRoActivity activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();
        FragmentManager fm = activity.getFragmentManager();
        TestApp.waitFor(() -> fm.findFragmentByTag("login"));
        SyncFragment.startSyncFragmentWithActCode("isnalice", fm, true);
        TestApp.waitFor(() -> fm.findFragmentByTag("home"));
        // The person documents are the node's last ones.
        TestApp.waitFor(() -> {
            try {
                return PrireRoApplication.getInstance().getActiveEvent().getDeviceDatabase().get(Map.class, "p_bob");
            } catch (Exception e) {
                return null;
            }
        });
        return activity;
    }

    static <T extends Fragment> T openNav(PrireRoActivity activity, String navId) throws Exception {
        PrireRoFunction.fromTarget("prirero://opennav?_id=" + navId).execute(null, activity);
        return (T) TestApp.waitFor(() -> {
            Fragment nav = activity.getFragmentManager().findFragmentByTag(navId);
            return nav != null && nav.getView() != null ? nav : null;
        });
    }

    /**
     * A request to the backend stand-in, e.g. to its node's event database; the answer's body.
     */
    static String backend(String method, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(TestApp.backend.getUrl() + path).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }
}
