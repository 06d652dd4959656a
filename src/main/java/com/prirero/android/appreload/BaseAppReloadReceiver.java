package com.prirero.android.appreload;

import android.content.BroadcastReceiver;

/**
 * Base of the receivers of app reload broadcasts, registered with an {@link AppReloadFilter}.
 */
public abstract class BaseAppReloadReceiver extends BroadcastReceiver {
}
