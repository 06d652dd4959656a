/*
 * Checks AppReloadFilter with ReloadTriggers parsed from JSON that name the id nav_x and the type
 * session. A "block" document and an s9 change with no body must reload nothing. A burst of three
 * changes including matching ones, all within the same second, must call onReloadTriggered exactly
 * once. The receiver is a SimpleDelayedAppReloadReceiver registered on LocalBroadcastManager whose
 * hook counts reloads. Idling the main looper for a second lets its delay run out.
 */
package com.prirero.android.appreload;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.prirero.android.appreload.receivers.delayed.SimpleDelayedAppReloadReceiver;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.ReloadTriggers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReloadTriggersTest {

    /**
     * Counts onReloadTriggered calls; JUnit creates a new instance for each test, so it starts at
     * zero.
     */
    private int reloads;

    @Test
    public void triggersMatchTheirIdsAndTypesAndABurstOfChangesReloadsOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ReloadTriggers triggers = ObjectMapperFactory.getObjectMapper().readValue(
                "{\"ids\": [\"nav_x\"], \"types\": [\"session\"]}", ReloadTriggers.class);
        LocalBroadcastManager.getInstance(context).registerReceiver(new SimpleDelayedAppReloadReceiver() {
            @Override
            protected void onReloadTriggered() {
                reloads++;
            }
        }, new AppReloadFilter(triggers));

        AppReloadFilter.broadcastChange(context, "b1", Map.of("type", "block"));
        // The change has no body, so it carries no type, and its id is not nav_x.
        AppReloadFilter.broadcastChange(context, "s9", null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, reloads);

        AppReloadFilter.broadcastChange(context, "nav_x", Map.of("type", "ListNav"));
        AppReloadFilter.broadcastChange(context, "m1", Map.of("type", "mail", "fp_type", "session"));
        AppReloadFilter.broadcastChange(context, "s1", Map.of("type", "session"));
        // The three changes arrive before the looper advances, so the delay merges them into a
        // single reload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, reloads);
    }
}
