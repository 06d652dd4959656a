package com.prirero.android.tasks;

import com.prirero.android.models.MeDocument;
import com.prirero.android.models.PrireRoEvent;

import java.util.Collection;

/**
 * Loads the events installed on the device from the me document.
 */
public class LoadInstalledEventsTask extends LocalDbTask<Void, Void, Collection<PrireRoEvent>> {

    public LoadInstalledEventsTask() {
    }

    @Override
    protected Collection<PrireRoEvent> doInBackground(Void... params) throws Exception {
        return MeDocument.getMeDocument().getEvents().values();
    }
}
