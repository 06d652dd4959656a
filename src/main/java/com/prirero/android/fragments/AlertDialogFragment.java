package com.prirero.android.fragments;

import android.app.DialogFragment;
import android.app.Fragment;

import java.util.List;
import java.util.Map;

/**
 * Alert dialog opened by the prirero://alert function.
 */
public class AlertDialogFragment extends DialogFragment {

    protected List<Map<String, Object>> mButtons;
    protected String mTitle;
    protected String mMessage;
    protected boolean mBeforeStart;
    protected Fragment mParentNavFragment;

    public AlertDialogFragment() {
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
