package com.prirero.android.tasks;

/**
 * Requests an activation email for the given address. Params are the address and the legacy mode
 * flag.
 */
public class ActivateByEmailTask extends BackEndTask<Object, Void, Void> {

    public ActivateByEmailTask() {
    }

    @Override
    protected Void doInBackground(Object... params) throws Exception {
        throw new UnsupportedOperationException("gap");
    }
}
