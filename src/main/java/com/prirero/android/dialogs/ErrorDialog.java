/*
 * Shows a translated error alert once an activity is visible. show stores the message in the
 * fragment's arguments and registers a visibility callback that adds this fragment under TAG.
 * Later, onCreateDialog builds the alert from those arguments, with bundled translations for the
 * title and the OK button.
 */
package com.prirero.android.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;

import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.TrHelper;

/**
 * Shows an error message in an alert dialog on the visible activity, as soon as there is one.
 */
public class ErrorDialog extends DialogFragment {

    public static final String TAG = "error_dialog";
    private static final String MESSAGE = "message";

    /**
     * The framework needs this public no-argument constructor to recreate the fragment.
     */
    public ErrorDialog() {
    }

    public void show(String message) {
        Bundle args = new Bundle();
        args.putString(MESSAGE, message);
        // The message goes into the arguments rather than a field because the framework keeps
        // arguments when it recreates the fragment, so onCreateDialog can still read it.
        setArguments(args);
        AppHelper.onActivityVisible(new AppHelper.OnAppVisibleCallBack() {
            @Override
            public void onAppVisible(FragmentManager fragmentManager) {
                // Unlike commit, commitAllowingStateLoss does not throw when the activity has
                // already saved its state.
                fragmentManager.beginTransaction().add(ErrorDialog.this, TAG).commitAllowingStateLoss();
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(TrHelper.getInstance().findBundled("general.error"))
                .setMessage(getArguments().getString(MESSAGE))
                .setPositiveButton(TrHelper.getInstance().findBundled("instantiation.button.ok"), null)
                .create();
    }
}
