/*
 * Base for tasks that call REST services. onError unwraps an ExecutionException and sends a
 * BackEndException to onServiceError, which logs it and shows an error dialog; every other error
 * goes to onWorkflowError, which falls back to the default AsyncTask handling. BackEndException
 * extends IOException, so doInBackground methods declaring IOException can throw it with a numeric
 * UI code and a message key.
 */
package com.prirero.android.tasks;

import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

public abstract class BackEndTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private static final String TAG = BackEndTask.class.getSimpleName();

    @Override
    protected void onError(Throwable exception) {
        // Only one level is unwrapped, so the cause decides which handler runs.
        if (exception instanceof ExecutionException) {
            exception = exception.getCause();
        }
        if (exception instanceof BackEndException) {
            onServiceError((BackEndException) exception);
        } else {
            onWorkflowError(exception);
        }
    }

    /**
     * Logs the error and shows a dialog with its `uiErrorCode`.
     *
     * The exception's message is passed on as the message key.
     */
    protected void onServiceError(BackEndException e) {
        PrireRoLog.e(TAG, "An error at communicating to REST service: " + e.getUiErrorCode()
                + "; " + e.getMessage(), e);

        ErrorUiNotifier.showDialog(e.getUiErrorCode(), e.getMessage());
    }

    /**
     * Handles errors other than BackEndException with the default error handling.
     */
    protected void onWorkflowError(Throwable error) {
        super.onError(error);
    }

    public static class BackEndException extends IOException {

        private static final long serialVersionUID = 3720441522555284487L;
        private final int uiErrorCode;
        
        /**
         * The message is a message key such as "instantiation.invalid_activation_code";
         * onServiceError shows it together with the numeric code.
         */
        public BackEndException(int uiErrorCode, String errorMessageKey, Throwable cause) {
            super(errorMessageKey, cause);
            this.uiErrorCode = uiErrorCode;
        }
        
        public BackEndException(int uiErrorCode, String errorMessageKey) {
            super(errorMessageKey);
            this.uiErrorCode = uiErrorCode;
        }

        public int getUiErrorCode() {
            return uiErrorCode;
        }
    }
}
