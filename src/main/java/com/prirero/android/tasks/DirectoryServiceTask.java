package com.prirero.android.tasks;

/**
 * Loads the directory service data of the active event.
 */
public class DirectoryServiceTask extends BackEndTask<Void, Void, Void> {

    public DirectoryServiceTask() {
    }

    @Override
    protected Void doInBackground(Void... params) throws Exception {
        throw new UnsupportedOperationException("gap");
    }
}
