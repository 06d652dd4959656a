/*
 * Checks the conversation nav's message list: four seeded messages render as rows where a sender's
 * name and photo appear only at the start of a run of their messages. A message added on the
 * backend must be appended live, a source with no messages shows an empty list, and a source that
 * fails brings up the error dialog. The open helper launches a ConversationNav directly and waits
 * until its spinner is gone.
 */
package com.prirero.android;

import static org.junit.Assert.assertEquals;

import android.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.prirero.android.fragments.ConversationNavFragment;
import com.prirero.android.functions.PrireRoFunction;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ConversationNavTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestApp.startBackend();
    }

    @Test
    public void messagesShowThePhotoOncePerSenderRunAndNewMailIsAppended() throws Exception {
        PrireRoActivity activity = EventStart.activate();
        ConversationNavFragment chat = EventStart.openNav(activity, "nav_chat");
        RecyclerView list = (RecyclerView) chat.getView().findViewById(R.id.recycler);
        TestApp.waitFor(() -> list.getChildCount() == 4);
        // The second row is Alice again, so it has no name or photo and reads as bare text.
        assertEquals(Arrays.asList("Alice: Hello all!", "See you at the keynote.", "Bob: Saving you a seat.", "Alice: Thanks!"), rows(list));

        // Alice writes again: appended live, without her photo.
        EventStart.backend("PUT", "/event_isnar16/mail1", "{\"type\": \"conversationmessage\", \"fp_type\": \"mail\","
                + " \"fp_owner\": \"p_alice\", \"sender_name\": \"Alice\", \"text\": \"Lunch at noon?\", \"created\": \"2016-05-10T09:00\"}");
        // The message was added on the backend, not locally, so a fifth row proves live updates
        // reach the view.
        TestApp.waitFor(() -> list.getChildCount() == 5);
        assertEquals("Lunch at noon?", rows(list).get(4));

        // A conversation without messages shows none; one whose source fails says so.
        assertEquals(0, ((RecyclerView) open(activity, "nav_quiet", "{\"type\":\"nothing\"}").findViewById(R.id.recycler)).getChildCount());
        // Only the error dialog is awaited here; the nav's own view is not inspected.
        open(activity, "nav_broken", "{\"ids\":[\"{{%23open}}\"]}");
        TestApp.waitFor(() -> activity.getFragmentManager().findFragmentByTag("error_dialog"));
    }

    /**
     * Opens a conversation of the source; its view once the spinner is gone.
     */
    private static View open(PrireRoActivity activity, String navId, String source) throws Exception {
        // Runs the opennav function built straight from its target, with no render values.
        PrireRoFunction.fromTarget("prirero://opennav?_id=" + navId + "&type=ConversationNav&data_source=" + source).execute(null, activity);
        return TestApp.waitFor(() -> {
            Fragment nav = activity.getFragmentManager().findFragmentByTag(navId);
            View view = nav == null ? null : nav.getView();
            // A view still showing the spinner counts as not ready, so callers get the loaded
            // state.
            return view != null && view.findViewById(R.id.loading_spinner).getVisibility() == View.GONE ? view : null;
        });
    }

    /**
     * Each row as "sender: text" where the sender's name and photo show, else as its text.
     */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String text = ((TextView) row.findViewById(R.id.text)).getText().toString();
            boolean photo = row.findViewById(R.id.photo).getVisibility() == View.VISIBLE;
            // Name and photo must show or hide together in every row.
            assertEquals(photo, row.findViewById(R.id.title).getVisibility() == View.VISIBLE);
            rows.add(photo ? ((TextView) row.findViewById(R.id.title)).getText() + ": " + text : text);
        }
        return rows;
    }
}
