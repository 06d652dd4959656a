/*
 * Drives the login screen's email page through three addresses with an activity controller: a
 * known one, an unknown one, and Carol's, whose activation mail is captured from standard output.
 * The link from that mail is then delivered as new intents, first without its token, then whole,
 * and the test follows the accepted terms through to Carol's home screen.
 */
package com.prirero.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.prirero.android.models.MeDocument;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An email address typed on the login screen requests the activation email, whose link
 * opens the app on the account's invitations.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class EmailActivationTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestApp.startBackend();
    }

    @Test
    public void aKnownAddressShowsTheRefreshDialogAnUnknownOneItsErrorAndTheMailsLinkOpensTheAccount() throws Exception {
        // setup() takes the activity through create, start and resume, so its fragments can be
        // looked up.
        ActivityController<PrireRoActivity> controller = Robolectric.buildActivity(PrireRoActivity.class).setup();
        PrireRoActivity activity = controller.get();
        Fragment login = TestApp.waitFor(() -> activity.getFragmentManager().findFragmentByTag("login"));
        // The email field lives in the login fragment's child page, so both are awaited in turn.
        Fragment page = TestApp.waitFor(() -> login.getChildFragmentManager().findFragmentByTag("page1"));
        EditText field = (EditText) page.getView().findViewById(R.id.edittext);

        field.setText("alice@example.com");
        // The send editor action submits the address as the keyboard's send key would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEND);
        AlertDialog refresh = TestApp.waitFor(() -> (AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Check your email", shadowOf(refresh).getTitle().toString());
        refresh.dismiss();

        field.setText("nobody@example.com");
        field.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // Waiting for a dialog other than the last one avoids reading the earlier refresh dialog
        // again.
        AlertDialog error = TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != refresh ? (AlertDialog) ShadowAlertDialog.getLatestAlertDialog() : null);
        assertTrue(shadowOf(error).getMessage().toString().endsWith("[1711]"));
        assertEquals(null, activity.getFragmentManager().findFragmentByTag("sync"));

        // The link of the mail sent to Carol adds her email account and installs her one
        // invitation; a link without its token is ignored.
        ByteArrayOutputStream mail = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // Standard output is redirected only while Carol's request runs and restored right after,
        // so the link can be searched in the captured text.
        System.setOut(new PrintStream(mail, true));
        field.setText("carol@example.com");
        field.onEditorAction(EditorInfo.IME_ACTION_SEND);
        AlertDialog sent = TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != error ? (AlertDialog) ShadowAlertDialog.getLatestAlertDialog() : null);
        System.setOut(out);
        sent.dismiss();
        // Takes the first prirero-isnar16 link that follows the word 'open'.
        Matcher link = Pattern.compile("open (prirero-isnar16://\\S+)").matcher(mail.toString());
        assertTrue(mail.toString(), link.find());
        // Dropping '&token=' and all after it leaves the link incomplete; no events fragment may
        // follow.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link.group(1).replaceAll("&token=.*", ""))));
        TestApp.waitFor(() -> true);
        assertNull(activity.getFragmentManager().findFragmentByTag("events"));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link.group(1))));
        AlertDialog terms = TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != sent ? (AlertDialog) ShadowAlertDialog.getLatestAlertDialog() : null);
        // The full link stores Carol's account token under her address.
        assertEquals("tok-carol", MeDocument.getMeDocument().getAccounts().get("carol@example.com").token);
        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Done when the home fragment shows and the active event belongs to Carol's person id.
        TestApp.waitFor(() -> activity.getFragmentManager().findFragmentByTag("home") != null
                && PrireRoApplication.getInstance().getActiveEvent() != null && "p_carol".equals(PrireRoApplication.getInstance().getActiveEvent().getPersonId()));
    }
}
