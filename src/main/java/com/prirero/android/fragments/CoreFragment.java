package com.prirero.android.fragments;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.services.ServiceManager;

/**
 * Base of the app's fragments: action bar, menu, title, own toolbar and back press handling.
 */
public abstract class CoreFragment extends Fragment {

    protected static final String TAG = CoreFragment.class.getSimpleName();

    protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();
    protected static final ServiceManager mSmgr = ServiceManager.getInstance();

    protected ThemeHelper mThemeHelper = ThemeHelper.getInstance();

    protected boolean mOwnToolbar;

    public CoreFragment() {
    }

    /**
     * onCreate for fragments embedded in another screen; both callers pass false.
     */
    protected void onCreate(Bundle savedInstanceState, boolean flag) {
        throw new UnsupportedOperationException("gap");
    }

    protected void onCreate(Bundle savedInstanceState, boolean flag, boolean flag2) {
        throw new UnsupportedOperationException("gap");
    }

    protected View inflateFragmentView(LayoutInflater inflater, ViewGroup container, int layoutResId) {
        throw new UnsupportedOperationException("gap");
    }

    /**
     * Inflates the given menu resource into the current toolbar menu and returns that menu.
     */
    protected Menu inflateMenu(int menuResId) {
        throw new UnsupportedOperationException("gap");
    }

    /**
     * Sets up this fragment's menu items in the action bar.
     */
    public abstract void setNavMenu();

    public void setTitle() {
        throw new UnsupportedOperationException("gap");
    }

    public void setTitle(String title) {
        throw new UnsupportedOperationException("gap");
    }

    public void setOwnToolbar(boolean ownToolbar) {
        mOwnToolbar = ownToolbar;
    }

    public ActionBar getActionBar() {
        return getActivity().getActionBar();
    }

    public FragmentManager getActivityFragmentManager() {
        return getActivity().getFragmentManager();
    }

    public PrireRoActivity getPrireRoActivity() {
        return (PrireRoActivity) getActivity();
    }

    public TrHelper getTrHelper() {
        return TrHelper.getInstance();
    }

    protected void registerBackPressedListener() {
        throw new UnsupportedOperationException("gap");
    }

    /**
     * Called when back is pressed while this fragment listens for it.
     *
     * @return true when the press was consumed here; false by default.
     */
    public boolean onBackPressed() {
        return false;
    }
}
