/*
 * Shows the login screen with the action bar hidden and pan-mode soft input while it is alive. The
 * pager is filled from activation info, which is loaded once per instance: the full info with
 * cached translations when online, or a cached fallback when offline. A back press from a screen
 * opened from the event list swaps this fragment for the invitations pager.
 */
package com.prirero.android.fragments;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.prirero.android.R;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.helpers.ActivationHelper;
import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.models.ActivationInfo;
import com.prirero.android.ui.views.LoginFragmentView;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;

public class LoginFragment extends CoreFragment {
    /**
     * Argument key. When it is true, back returns to the invitations pager.
     */
    public static final String FROM_EVENT_LIST = "from_event_list";

    protected LoginFragmentView mView;
    /**
     * Kept on the instance, so a recreated view reuses it without loading again.
     */
    protected ActivationInfo activationInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered on each start so that back presses reach onBackPressed.
        registerBackPressedListener();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_login, null);

        // Pan mode keeps the keyboard from resizing the layout; onDestroy sets resize mode back.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        );

        mView = new LoginFragmentView(this, rootView);

        if (activationInfo != null) {
            mView.setPager(activationInfo);
        } else {
            new SimpleTask() {
                @Override
                protected void doInBackground() throws IOException {
                    // Online, the full activation info is loaded. Offline, the fallback
                    // configuration is used. Both carry cached translations.
                    if (NetworkHelper.isOnline()) {
                        activationInfo = ActivationHelper.loadActivationInfoWithCachedi18n();
                    } else {
                        activationInfo = ActivationHelper.getLoginConfigurationFallbackWithCachedi18n();
                    }
                }

                @Override
                protected void onError(Throwable t) {
                    PrireRoLog.w(TAG, "Unable to load login config fallback [1721]", t);
                    // Code 1721 is logged and shown in a bundled error dialog.
                    ErrorUiNotifier.showDialogBundled(1721, "activation.login_conf_failed");
                }

                @Override
                protected void onSuccess() {
                    // The pager is left empty when neither source produced activation info.
                    if (activationInfo != null) {
                        mView.setPager(activationInfo);
                    }
                }
            }.execute();
        }

        return mView.getView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hidden on every resume, since other screens may have shown the action bar.
        getActionBar().hide();
    }

    @Override
    public void setNavMenu() {
        getActionBar().hide();
    }

    @Override
    public void onDestroy() {
        // Restores resize mode before the view's own cleanup.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mView.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        // Returns true to consume the back press after the replacement. Any other case falls back
        // to the parent's handling.
        if (getArguments() != null && getArguments().getBoolean(FROM_EVENT_LIST)) {
            getFragmentManager().beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .remove(this)
                    .add(R.id.fullscreen_container, new EventsInvitationsPagerFragment(), "events")
                    .commit();
            return true;
        }
        return super.onBackPressed();
    }
}
