/*
 * With no event active, checks that the activity opens the LoginFragment tagged "login" in the
 * full-screen container, that its pager fills and that the Couchbase manager exists. It then
 * builds a second activity before pausing and stopping the first, the order the platform uses when
 * one screen starts another. It checks that the application still counts itself visible and that
 * AppHelper still returns a visible activity.
 */
package com.prirero.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.support.v4.view.ViewPager;

import com.prirero.android.fragments.LoginFragment;
import com.prirero.android.helpers.AppHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class StartTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestApp.startBackend();
    }

    @Test
    public void startsOnTheLoginScreenWithItsPagesWhenNoEventIsActive() throws Exception {
        ActivityController<PrireRoActivity> first = Robolectric.buildActivity(PrireRoActivity.class).setup();
        final PrireRoActivity activity = first.get();
        Fragment login = TestApp.waitFor(() -> activity.getFragmentManager().findFragmentByTag("login"));
        assertTrue(login instanceof LoginFragment);
        assertEquals(R.id.fullscreen_container, login.getId());
        ViewPager pager = (ViewPager) login.getView().findViewById(R.id.pager);
        // The pager counts as filled once it has an adapter and at least one child view.
        TestApp.waitFor(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
        assertNotNull(PrireRoApplication.getInstance().getCouchbaseManager());
        assertEquals(null, PrireRoApplication.getInstance().getActiveEvent());

        // A screen that starts before the previous one stops leaves the app visible.
        Robolectric.buildActivity(PrireRoActivity.class).setup();
        // The first activity stops only after the second is set up, so a visible screen remains
        // when the first one stops.
        first.pause().stop();
        assertTrue(PrireRoApplication.getInstance().isVisible());
        assertNotNull(AppHelper.getVisibleActivity());
    }
}
