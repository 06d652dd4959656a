package com.prirero.android.fragments;

import android.app.FragmentManager;

import com.prirero.android.models.PrireRoEvent;

/**
 * Starts the sync that activates an event.
 */
public class SyncFragment {

    public static void startSyncFragmentWithActCode(String actCode, FragmentManager fragmentManager, boolean flag) {
        throw new UnsupportedOperationException("gap");
    }

    public static void startSyncFragmentWithPendingEvent(PrireRoEvent event, FragmentManager fragmentManager) {
        throw new UnsupportedOperationException("gap");
    }
}
