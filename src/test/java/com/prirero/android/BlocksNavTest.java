/*
 * Opens the blocks nav of the active event and checks its three blocks' titles, texts and photo.
 * It then edits a block document in the device database and waits, advancing the main looper, for
 * the shown title to change. Finally a nav with an empty source must render no blocks and raise no
 * error dialog.
 */
package com.prirero.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.fragments.BlocksNavFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class BlocksNavTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestApp.startBackend();
    }

    @Test
    public void blocksShowReloadOnTheirTriggersAndAnEmptySourceShowsNone() throws Exception {
        PrireRoActivity activity = EventStart.activate();
        BlocksNavFragment highlights = EventStart.openNav(activity, "nav_blocks");
        ViewGroup blocks = (ViewGroup) highlights.getView().findViewById(R.id.blocks);
        // The list block's text fills in after the block itself is added, so the wait also needs
        // the third text to be non-empty.
        TestApp.waitFor(() -> blocks.getChildCount() == 3 && text(blocks.getChildAt(2), R.id.text).length() > 0);
        assertEquals(Arrays.asList("Welcome", "Venue", "Programme"), texts(blocks, R.id.title));
        // The list block: the sessions' titles, by start.
        List<String> texts = texts(blocks, R.id.text);
        assertEquals(Arrays.asList("Welcome to ISNAR 2016.", ""), texts.subList(0, 2));
        // Session titles are newline-joined; only the leading two are checked, so added sessions
        // don't break the test.
        assertTrue(texts.get(2).startsWith("Opening keynote\nSoil and water\n"));
        assertEquals(View.VISIBLE, blocks.getChildAt(1).findViewById(R.id.photo).getVisibility());

        PrireRoDatabase db = PrireRoApplication.getInstance().getActiveEvent().getDeviceDatabase();
        Map<String, Object> welcome = db.get(Map.class, "b1");
        welcome.put("title", "Welcome!");
        db.update(welcome);
        // The reload comes a short delay after the change.
        TestApp.waitFor(() -> {
            // Each poll advances the main looper's clock by 100 ms so a delayed reload posted
            // there gets to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return "Welcome!".equals(text(blocks.getChildAt(0), R.id.title));
        });
        // Still three: the reload replaces the blocks rather than appending to them.
        assertEquals(3, blocks.getChildCount());

        BlocksNavFragment empty = EventStart.openNav(activity, "blocks_empty");
        // Absence has no signal to wait for, so the test just lets one second pass before
        // counting.
        long end = System.currentTimeMillis() + 1000;
        TestApp.waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(0, ((ViewGroup) empty.getView().findViewById(R.id.blocks)).getChildCount());
        assertNull(activity.getFragmentManager().findFragmentByTag("error_dialog"));
    }

    private static String text(View block, int id) {
        return ((TextView) block.findViewById(id)).getText().toString();
    }

    /**
     * Reads the given TextView from every child block, in display order.
     */
    private static List<String> texts(ViewGroup blocks, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < blocks.getChildCount(); i++) {
            texts.add(text(blocks.getChildAt(i), id));
        }
        return texts;
    }
}
