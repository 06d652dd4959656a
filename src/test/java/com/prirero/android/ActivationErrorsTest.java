/*
 * Robolectric test that each of three bad activation codes ends in an error dialog whose message
 * ends with its UI error code and then returns to the login screen. It also checks that no event
 * is left active and that the backend's issues endpoint recorded both refused codes from Android.
 */
package com.prirero.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.app.FragmentManager;

import com.prirero.android.fragments.SyncFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URL;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ActivationErrorsTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestApp.startBackend();
    }

    @Test
    public void eachFailedActivationShowsItsErrorAndLeavesTheLoginScreen() throws Exception {
        FragmentManager fm = Robolectric.buildActivity(PrireRoActivity.class).setup().get().getFragmentManager();
        TestApp.waitFor(() -> fm.findFragmentByTag("login"));
        assertError(fm, "is", 1117); // shorter than an event code
        assertError(fm, "zzzalice", 1115); // event code unknown to the directory service: 404
        assertError(fm, "isnzoe", 1152); // unknown to the event's node: 401, error_code 2100
        assertNull(PrireRoApplication.getInstance().getActiveEvent());
        // Both services' refusals are reported to the directory service.
        String issues = new Scanner(new URL(TestApp.backend.getUrl() + "/api/v1/issues").openStream()).useDelimiter("\\A").next();
        assertTrue(issues.contains("\"zzzalice\"") && issues.contains("\"isnzoe\"") && issues.contains("\"platform\":\"android\""));
    }

    private static void assertError(FragmentManager fm, String code, int uiErrorCode) throws Exception {
        SyncFragment.startSyncFragmentWithActCode(code, fm, true);
        DialogFragment dialog = TestApp.waitFor(() -> (DialogFragment) fm.findFragmentByTag("error_dialog"));
        String message = dialog.getArguments().getString("message");
        // Takes the message from its last '[' on; a message ending in "... [1117]" yields
        // "[1117]", which equals the expected text.
        assertEquals("[" + uiErrorCode + "]", message.substring(message.lastIndexOf('[')));
        dialog.dismiss();
        // Waits for both the dialog and the sync fragment to be removed, so the next code starts
        // again from the login screen.
        TestApp.waitFor(() -> fm.findFragmentByTag("error_dialog") == null && fm.findFragmentByTag("sync") == null);
        assertTrue(fm.findFragmentByTag("login").isVisible());
    }
}
