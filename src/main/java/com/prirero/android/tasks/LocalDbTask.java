/*
 * Base class for tasks that work on the local Couchbase Lite database: its error handler logs a
 * BackEndException's UI code and message key as a warning and shows them in an error dialog.
 * LocalDbException is the BackEndException subtype that carries such a code and key.
 */
package com.prirero.android.tasks;

import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.utils.PrireRoLog;

/**
 * Accesses local CouchBase lite
 */
public abstract class LocalDbTask<Params, Progress, Result> extends
		BackEndTask<Params, Progress, Result> {
	
	private final static String TAG = LocalDbTask.class.getSimpleName();

	/**
	 * Logs the error and shows it in an error dialog.
	 */
	@Override
	protected void onServiceError(BackEndException e) {
		PrireRoLog.w(TAG, "An error at communicating to Local Couch Base: " + e.getUiErrorCode() + "; " + e.getMessage(), e);
		// The message passed to the dialog is the message key given to the exception's
		// constructor, not resolved text.
		ErrorUiNotifier.showDialog(e.getUiErrorCode(), e.getMessage());
	}
	
	public static class LocalDbException extends BackEndException {

		private static final long serialVersionUID = -1845632180301465673L;

		public LocalDbException(int uiErrorCode, String errorMessageKey,
				Throwable cause) {
			super(uiErrorCode, errorMessageKey, cause);
		}

		public LocalDbException(int uiErrorCode, String errorMessageKey) {
			super(uiErrorCode, errorMessageKey);
		}
	}

}
