package com.prirero.android.tasks;

/**
 * A local database task without params or result.
 */
public abstract class SimpleLocalDbTask extends LocalDbTask<Void, Void, Void> {

    public SimpleLocalDbTask() {
    }

    @Override
    protected Void doInBackground(Void... params) throws Exception {
        doInBackground();
        return null;
    }

    protected abstract void doInBackground() throws Exception;
}
