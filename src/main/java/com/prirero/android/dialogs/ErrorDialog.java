package com.prirero.android.dialogs;

/**
 * Shows an error message in an alert dialog on the current activity.
 */
public class ErrorDialog {

    public ErrorDialog() {
    }

    public void show(String message) {
        throw new UnsupportedOperationException("gap");
    }
}
