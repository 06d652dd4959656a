package com.prirero.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * J4: an email address typed on the login screen requests the activation email.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class EmailActivationTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestApp.startBackend();
    }

    @Test
    public void aKnownAddressShowsTheRefreshDialogAndAnUnknownOneItsError() throws Exception {
        PrireRoActivity activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();
        Fragment login = TestApp.waitFor(() -> activity.getFragmentManager().findFragmentByTag("login"));
        Fragment page = TestApp.waitFor(() -> login.getChildFragmentManager().findFragmentByTag("page1"));
        EditText field = (EditText) page.getView().findViewById(R.id.edittext);

        field.setText("alice@example.com");
        field.onEditorAction(EditorInfo.IME_ACTION_SEND);
        AlertDialog refresh = TestApp.waitFor(() -> (AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Check your email", shadowOf(refresh).getTitle().toString());
        refresh.dismiss();

        field.setText("nobody@example.com");
        field.onEditorAction(EditorInfo.IME_ACTION_SEND);
        AlertDialog error = TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != refresh ? (AlertDialog) ShadowAlertDialog.getLatestAlertDialog() : null);
        assertTrue(shadowOf(error).getMessage().toString().endsWith("[1711]"));
        assertEquals(null, activity.getFragmentManager().findFragmentByTag("sync"));
    }
}
