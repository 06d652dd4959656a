package com.prirero.android.fragments;

import android.app.Fragment;

/**
 * Accounts screen. Callers subclass it anonymously to learn when the accounts changed.
 */
public class AccountsFragment extends Fragment {

    public AccountsFragment() {
    }

    /**
     * Called after the accounts changed, so the screen that opened this one can rebuild its event
     * lists. Does nothing by default.
     */
    public void reloadEventList() {
    }
}
