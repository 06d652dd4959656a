package com.prirero.android.tasks;

import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.models.Invitation;

import java.util.List;

/**
 * Loads the invitations of an email account. An expired account and a missing connection are
 * reported to {@link #accountExpired()} and {@link #noInternet()}.
 */
public abstract class LoadInvitationsTask extends AsyncTask<Void, Void, List<Invitation>> {

    private final String mAccountId;
    private final String mToken;

    public LoadInvitationsTask(String accountId, String token) {
        mAccountId = accountId;
        mToken = token;
    }

    @Override
    protected List<Invitation> doInBackground(Void... params) throws Exception {
        throw new UnsupportedOperationException("gap");
    }

    public abstract void accountExpired();

    public abstract void noInternet();
}
