/*
 * Drives the login screen against the local backend. It launches the activity, waits for the
 * "login" fragment and its pager, and checks the pages and footer texts. It then checks the code
 * field on the second page: sending it empty adds no "sync" fragment, while sending a typed code
 * adds one and empties the field.
 */
package com.prirero.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The login screen shows the backend's pages and footers; a typed code starts the sync.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class LoginTest {

    /**
     * TestApp.onCreate writes the backend URL into the app's settings only when the backend is
     * already set, so it is started once for the class, before any activity is built.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        TestApp.startBackend();
    }

    @Test
    public void showsTheActivationPagesAndStartsTheSyncWithATypedCodeOnly() throws Exception {
        PrireRoActivity activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();
        // waitFor returns the condition's value once it is non-null, so the same call both polls
        // for the fragment and hands it back.
        Fragment login = TestApp.waitFor(() -> activity.getFragmentManager().findFragmentByTag("login"));
        ViewPager pager = (ViewPager) login.getView().findViewById(R.id.pager);
        // The code field is read from page1 later, so the wait covers that fragment as well as the
        // adapter.
        TestApp.waitFor(() -> pager.getAdapter() != null && login.getChildFragmentManager().findFragmentByTag("page1") != null);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Help", ((Button) login.getView().findViewById(R.id.left_footer)).getText().toString());
        assertEquals("Privacy", ((Button) login.getView().findViewById(R.id.right_footer)).getText().toString());
        TextView text = (TextView) login.getChildFragmentManager().findFragmentByTag("page0").getView().findViewById(R.id.text);
        assertEquals("Your events in your pocket.", text.getText().toString());

        // The third page is selected first and its fragment then waited for, because it need not
        // exist before it is shown.
        pager.setCurrentItem(2);
        Fragment tpl = TestApp.waitFor(() -> login.getChildFragmentManager().findFragmentByTag("page2"));
        assertEquals("Log in", ((Button) tpl.getView().findViewById(R.id.button)).getText().toString());

        EditText code = (EditText) login.getChildFragmentManager().findFragmentByTag("page1").getView().findViewById(R.id.edittext);
        assertEquals("Activation code or email", code.getHint().toString());
        code.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // waitFor(() -> true) idles the main looper once and returns, so whatever the empty send
        // posted has run before the next assertion.
        TestApp.waitFor(() -> true);
        assertNull(activity.getFragmentManager().findFragmentByTag("sync"));
        code.setText("isnalice");
        code.onEditorAction(EditorInfo.IME_ACTION_SEND);
        TestApp.waitFor(() -> activity.getFragmentManager().findFragmentByTag("sync"));
        // Once the typed code has started the sync, the field is expected to be empty.
        assertEquals("", code.getText().toString());
    }
}
