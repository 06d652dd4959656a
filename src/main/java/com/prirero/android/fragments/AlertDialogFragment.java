/*
 * Builds an alert from a title, a message and a list of button descriptions, all passed through
 * the setters before the dialog is created. onCreateDialog places the buttons in list order into
 * the positive, negative and neutral slots and renders each title as a Mustache template with a
 * fresh RenderValues. When a button is clicked, its on value is converted to nav events with
 * Jackson and run against the activity.
 */
package com.prirero.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.models.NavEvent;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.RenderValues;

import java.util.List;
import java.util.Map;

/**
 * Alert dialog opened by the prirero://alert function. Its buttons, at most three (positive,
 * negative, neutral), are {"title": template, "on": [nav events]}; a click runs the events.
 */
public class AlertDialogFragment extends DialogFragment {

    /**
     * The order fixes the mapping: the first button is positive, the second negative and the third
     * neutral.
     */
    private static final int[] BUTTONS = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};

    protected List<Map<String, Object>> mButtons;
    protected String mTitle;
    protected String mMessage;
    protected boolean mBeforeStart;
    protected Fragment mParentNavFragment;

    public AlertDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(mTitle).setMessage(mMessage).create();
        // The null check allows a missing list, and the min bound drops buttons past the third;
        // with four buttons, only indices 0 to 2 are added.
        for (int i = 0; mButtons != null && i < Math.min(BUTTONS.length, mButtons.size()); i++) {
            final Map<String, Object> button = mButtons.get(i);
            // String.valueOf turns a missing title into the text null before rendering.
            dialog.setButton(BUTTONS[i], MustacheHelper.execute(String.valueOf(button.get("title")), new RenderValues()),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // The conversion runs on each click, not at build time, so a malformed
                            // on value fails only when that button is pressed.
                            List<NavEvent> events = ObjectMapperFactory.getObjectMapper().convertValue(button.get("on"), new TypeReference<List<NavEvent>>() {
                            });
                            // The activity is captured when the dialog is built, so the events run
                            // against the activity that created it.
                            NavEventsUtils.runEvents(events, new RenderValues(), activity);
                        }
                    });
        }
        return dialog;
    }

    public void setButtons(List<Map<String, Object>> buttons) {
        mButtons = buttons;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public void setBeforeStart(boolean beforeStart) {
        mBeforeStart = beforeStart;
    }

    public void setParentNavFragment(Fragment parentNavFragment) {
        mParentNavFragment = parentNavFragment;
    }
}
