/*
 * Drives the comment nav: a whitespace-only question must not be sent, then a comment with a
 * chosen replier and the anonymous flag is sent and must show up on the backend. A second nav,
 * comment_local, saves its comment on the device, and the test waits until it also appears on the
 * backend.
 */
package com.prirero.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.prirero.android.fragments.CommentFragment;
import com.prirero.android.helpers.TrHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class CommentNavTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestApp.startBackend();
    }

    @Test
    public void aCommentGoesThroughTheNodeApiOrTheLocalDatabaseAndAnEmptyOneIsNotSent() throws Exception {
        PrireRoActivity activity = EventStart.activate();
        CommentFragment ask = EventStart.openNav(activity, "nav_comment");
        EditText question = (EditText) ask.getView().findViewById(R.id.question_edit);
        TextView replier = (TextView) ask.getView().findViewById(R.id.replier);
        question.setText("  ");
        ask.getView().findViewById(R.id.send_button).performClick();
        // Waiting for the replier picker to become clickable gives the blank send time to act; no
        // toast then means nothing was posted.
        TestApp.waitFor(() -> replier.hasOnClickListeners());
        assertNull(ShadowToast.getLatestToast());

        replier.performClick();
        // The picker's rows are worked out with the repliers' own row template.
        assertEquals("Bob Brun", ListNavTest.titles(ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter()).get(1));
        // Row 1 of the picker is Bob Brun; clicking it makes his name the replier label.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Bob Brun", replier.getText().toString());
        question.setText("Is the keynote recorded?");
        ((CompoundButton) ask.getView().findViewById(R.id.anonymous_toggle)).setChecked(true);
        ask.getView().findViewById(R.id.send_button).performClick();
        TestApp.waitFor(() -> "Your comment was posted.".equals(ShadowToast.getTextOfLatestToast()));
        // A successful send clears the question and resets the replier to its translated
        // placeholder.
        assertEquals("", question.getText().toString());
        assertEquals(TrHelper.getInstance().find("comment.replier"), replier.getText().toString());
        String node = EventStart.backend("GET", "/event_isnar16/_all_docs?include_docs=true", null);
        // These substring checks depend on the backend's JSON key order, such as comment followed
        // directly by timestamp_created.
        assertTrue(node, node.contains("\"comment\":\"Is the keynote recorded?\",\"timestamp_created\"")
                && node.contains("\"replier\":{\"label\":\"Bob Brun\",\"pid\":\"p_bob\"}") && node.contains("\"is_anonymous\":true"));

        CommentFragment local = EventStart.openNav(activity, "comment_local");
        EditText note = (EditText) local.getView().findViewById(R.id.question_edit);
        note.setText("Great session");
        local.getView().findViewById(R.id.send_button).performClick();
        // An emptied field marks the local save; the backend check after it then depends on
        // replication.
        TestApp.waitFor(() -> note.getText().length() == 0);
        // Saved locally, then pushed upstream.
        TestApp.waitFor(() -> EventStart.backend("GET", "/event_isnar16/_all_docs?include_docs=true", null)
                .contains("\"comment\":\"Great session\",\"timestamp_created\""));
    }
}
