/*
 * Drives the third-party login form opened from the button on the login pager's third page. A
 * wrong password must show the "error_dialog" fragment with a message ending in [1705] and store
 * no account. A second submit with the right password must start the sync and store a
 * ThirdPartyClient account named Bob Brun with its password and a /tpl/login endpoint. submit
 * opens the form, waits for a new "tpl_dialog" fragment with a dialog, checks that the user field
 * comes first, fills both fields and presses OK.
 */
package com.prirero.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.prirero.android.models.MeDocument;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The third-party login form; a wrong password, then an account with a single invitation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ThirdPartyLoginTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestApp.startBackend();
    }

    @Test
    public void aWrongPasswordShowsItsErrorAndASingleInvitationIsInstalled() throws Exception {
        PrireRoActivity activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();
        Fragment login = TestApp.waitFor(() -> activity.getFragmentManager().findFragmentByTag("login"));
        ViewPager pager = (ViewPager) login.getView().findViewById(R.id.pager);
        TestApp.waitFor(() -> pager.getAdapter() != null);
        pager.setCurrentItem(2);
        // The third page is selected first so its fragment, holding the form's button, gets
        // created.
        View button = TestApp.waitFor(() -> login.getChildFragmentManager().findFragmentByTag("page2")).getView().findViewById(R.id.button);

        submit(activity, button, null, "bob", "wrong");
        DialogFragment error = TestApp.waitFor(() -> (DialogFragment) activity.getFragmentManager().findFragmentByTag("error_dialog"));
        TestApp.waitFor(() -> error.getDialog());
        assertTrue(shadowOf((AlertDialog) error.getDialog()).getMessage().toString().endsWith("[1705]"));
        // The failed login must leave the me document without any account.
        assertTrue(MeDocument.getMeDocument().getAccounts().isEmpty());

        // The first form is passed as previous so that submit waits for a new form rather than
        // accepting the old one.
        submit(activity, button, activity.getFragmentManager().findFragmentByTag("tpl_dialog"), "bob", "bob-pass");
        TestApp.waitFor(() -> activity.getFragmentManager().findFragmentByTag("sync"));
        MeDocument.AccountType account = MeDocument.getMeDocument().getAccounts().get("Bob Brun");
        assertEquals(MeDocument.AccountType.Type.ThirdPartyClient, account.getType());
        assertEquals("bob-pass", account.credentials.get("password"));
        // The account keeps the password it was created with and an endpoint ending in /tpl/login.
        assertTrue(account.endpoint.endsWith("/tpl/login"));
    }

    /**
     * Opens the form, checks its fields' order, fills them and presses OK.
     */
    private static void submit(PrireRoActivity activity, View button, Fragment previous, String user, String password) throws Exception {
        button.performClick();
        DialogFragment form = TestApp.waitFor(() -> {
            Fragment f = activity.getFragmentManager().findFragmentByTag("tpl_dialog");
            // The identity check against previous skips the earlier form, and requiring its dialog
            // ensures the fields can be read.
            return f != previous && f != null && ((DialogFragment) f).getDialog() != null ? (DialogFragment) f : null;
        });
        View root = form.getDialog().getWindow().getDecorView();
        EditText userField = (EditText) root.findViewWithTag("user");
        // The user field must be the first child of its parent.
        assertEquals(0, ((ViewGroup) userField.getParent()).indexOfChild(userField));
        userField.setText(user);
        ((EditText) root.findViewWithTag("password")).setText(password);
        ((AlertDialog) form.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
