/*
 * Fetches an account's invitations from the directory service and decodes the body with the JSON
 * shape of the third-party login response, keeping only its invitations list. A connection failure
 * calls noInternet and a 410 or 401 calls accountExpired; each then returns null. Any other
 * non-success status throws an IOException. The callbacks are invoked inside doInBackground, not
 * after it.
 */
package com.prirero.android.tasks;

import com.prirero.android.api.DirectoryService;
import com.prirero.android.api.RemoteUrlLoader;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.models.Invitation;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.List;

/**
 * Loads the invitations of an email account. An expired account and a missing connection are
 * reported to {@link #accountExpired()} and {@link #noInternet()}.
 */
public abstract class LoadInvitationsTask extends AsyncTask<Void, Void, List<Invitation>> {

    private static final String TAG = LoadInvitationsTask.class.getSimpleName();

    private final String mAccountId;
    private final String mToken;

    public LoadInvitationsTask(String accountId, String token) {
        mAccountId = accountId;
        mToken = token;
    }

    /**
     * Null after reporting an expired (or no longer accepted) account or a missing connection.
     */
    @Override
    protected List<Invitation> doInBackground(Void... params) throws Exception {
        // The account id and token are both URL-encoded, so characters such as "&" or "+" in them
        // cannot break the query.
        String url = DirectoryService.getDirectoryServiceUrl() + "/api/v1/accounts/"
                + URLEncoder.encode(mAccountId, "UTF-8") + "/invitations?token=" + URLEncoder.encode(mToken, "UTF-8");
        Response response;
        try {
            response = new RemoteUrlLoader(url).get();
        } catch (IOException e) {
            PrireRoLog.w(TAG, "Unable to load the invitations of " + mAccountId, e);
            noInternet();
            return null;
        }
        if (response.code() == HttpURLConnection.HTTP_GONE || response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            // The body is closed on both early returns because it is not read there.
            response.body().close();
            accountExpired();
            return null;
        }
        if (!response.isSuccessful()) {
            response.body().close();
            throw new IOException("Loading the invitations of " + mAccountId + " failed: " + response.code());
        }
        // Decoded straight from the byte stream; the invitations field of that response type is
        // the result.
        return ObjectMapperFactory.getObjectMapper().readValue(response.body().byteStream(),
                LoadInvitationsFromThirdPartyLoginTask.ThirdPartyLoginResponse.class).invitations;
    }

    public abstract void accountExpired();

    public abstract void noInternet();
}
