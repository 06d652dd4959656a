package com.prirero.android.helpers;

import com.prirero.android.dialogs.ErrorDialog;

/**
 * Shows error dialogs with a numeric UI error code and a translated message.
 */
public class ErrorUiNotifier {

    /**
     * Shows the error with the message key translated through the event's texts.
     */
    public static void showDialog(int errorCode, String messageKey) {
        new ErrorDialog().show(TrHelper.getInstance().find(messageKey) + " [" + errorCode + "]");
    }

    /**
     * Shows the error with the message key translated through the bundled texts.
     */
    public static void showDialogBundled(int errorCode, String messageKey) {
        new ErrorDialog().show(TrHelper.getInstance().findBundled(messageKey) + " [" + errorCode + "]");
    }
}
