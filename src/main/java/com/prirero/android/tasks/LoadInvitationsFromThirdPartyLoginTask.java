/*
 * Posts the given form fields to a URL on a background thread and parses a successful reply as
 * JSON into an account name and a list of invitations. A non-success HTTP status closes the reply
 * body and hands the status code to the subclass's authFailed on the main thread, and the task
 * then yields null. Any exception during the request or parsing is only logged, so the result is
 * also null and authFailed is not called.
 */
package com.prirero.android.tasks;

import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.api.RemoteUrlLoader;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.models.Invitation;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;
import com.squareup.okhttp.Response;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public abstract class LoadInvitationsFromThirdPartyLoginTask extends
		AsyncTask<Object, Void, LoadInvitationsFromThirdPartyLoginTask.ThirdPartyLoginResponse> {

	protected final static String TAG = LoadInvitationsFromThirdPartyLoginTask.class.getSimpleName();
	private String url;
	private Map<String, String> post;

	public LoadInvitationsFromThirdPartyLoginTask(String url, Map<String, String> post){
		this.url = url;
		this.post = post;
	}


	@Override
	protected ThirdPartyLoginResponse doInBackground(Object... params) throws Exception {
		RemoteUrlLoader urlLoader = new RemoteUrlLoader(url);
		ThirdPartyLoginResponse result = null;
		try {
			final Response httpResponse = urlLoader.post(post);
			if(!httpResponse.isSuccessful()){
				httpResponse.body().close();
				// Posted through a Handler on the main looper so authFailed runs on the UI thread;
				// the response is final so the callback can read its status code.
				executeOnMainThread(new Runnable() {
					@Override
					public void run() {
						authFailed(httpResponse.code());
					}
				});
			} else {
				// Jackson returns null here only if the body is the JSON literal null, which the
				// next check turns into an early null return.
				result = ObjectMapperFactory.getObjectMapper().readValue(httpResponse.body().byteStream(), ThirdPartyLoginResponse.class);
				if (result == null) {
					return null;
				}
			}
		} catch (Exception e) {
			// Network and parse failures end up here, so callers see a null result without an
			// authFailed call.
			PrireRoLog.i(TAG,"Authentication failed for tpl login");
		}
		return result;
	}

	private void executeOnMainThread(Runnable runnable){
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(runnable);
	}

	public abstract void authFailed(int errorCode);

	public static class ThirdPartyLoginResponse implements Serializable{

		@JsonProperty("account_name")
		public String accountName;

		@JsonProperty("invitations")
		public List<Invitation> invitations;
	}

}
