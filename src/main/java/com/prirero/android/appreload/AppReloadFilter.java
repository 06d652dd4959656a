package com.prirero.android.appreload;

import android.content.IntentFilter;

import com.prirero.android.utils.ReloadTriggers;

/**
 * Matches the app reload broadcasts named by the given reload triggers.
 */
public class AppReloadFilter extends IntentFilter {

    public AppReloadFilter(ReloadTriggers reloadTriggers) {
        throw new UnsupportedOperationException("gap");
    }
}
