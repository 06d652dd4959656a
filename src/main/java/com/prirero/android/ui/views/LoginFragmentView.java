package com.prirero.android.ui.views;

import android.view.View;

import com.prirero.android.fragments.LoginFragment;
import com.prirero.android.models.ActivationInfo;

/**
 * View of the login screen: a pager with one page per activation page.
 */
public class LoginFragmentView extends CoreFragmentView {

    public LoginFragmentView(LoginFragment fragment, View view) {
        super(view);
        throw new UnsupportedOperationException("gap");
    }

    public void setPager(ActivationInfo activationInfo) {
        throw new UnsupportedOperationException("gap");
    }

    /**
     * Called from the fragment's onDestroy.
     */
    public void onDestroy() {
        throw new UnsupportedOperationException("gap");
    }
}
