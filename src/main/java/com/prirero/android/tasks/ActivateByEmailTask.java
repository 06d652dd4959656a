/*
 * Posts an email address and a legacy mode flag as a form to the activation URL and turns failures
 * into BackEndException codes: 1710 when the request cannot be made, and 1711 when the server
 * answers with a non-success status.
 */
package com.prirero.android.tasks;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.RemoteUrlLoader;
import com.prirero.android.utils.PrireRoLog;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Requests an activation email for the given address. Params are the address and the legacy mode
 * flag.
 */
public class ActivateByEmailTask extends BackEndTask<Object, Void, Void> {

    private static final String TAG = ActivateByEmailTask.class.getSimpleName();

    public ActivateByEmailTask() {
    }

    @Override
    protected Void doInBackground(Object... params) throws Exception {
        Map<String, String> form = new HashMap<String, String>();
        form.put("email", (String) params[0]);
        // The flag is "true" only when a second param exists and is Boolean.TRUE. For example,
        // params ("x", "yes") send "false".
        form.put("legacy_mode", String.valueOf(params.length > 1 && Boolean.TRUE.equals(params[1])));
        Response response;
        try {
            response = new RemoteUrlLoader(PrireRoApplication.getInstance().getActivationUrl()).post(form);
        } catch (IOException e) {
            throw new BackEndException(1710, "instantiation.activation_connectivity_problem", e);
        }
        // The body is read before the status check so it can be logged on refusal; string() also
        // closes the body.
        String body = response.body().string();
        if (!response.isSuccessful()) {
            PrireRoLog.e(TAG, "Email activation refused: " + response.code() + " " + body);
            throw new BackEndException(1711, "instantiation.activation_assistance");
        }
        return null;
    }
}
