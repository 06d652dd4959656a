package com.prirero.android.fragments;

import android.support.v7.app.ActionBar;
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
    private boolean mOwnsNavMenu = true;
    private boolean mOwnsTitle = true;

    public CoreFragment() {
    }

    /**
     * onCreate for fragments embedded in another screen; both callers pass false.
     */
    protected void onCreate(Bundle savedInstanceState, boolean ownsActionBar) {
        onCreate(savedInstanceState, ownsActionBar, ownsActionBar);
    }

    /**
     * A fragment embedded in another screen passes false: the screen around it owns the action
     * bar's menu and title.
     */
    protected void onCreate(Bundle savedInstanceState, boolean ownsNavMenu, boolean ownsTitle) {
        super.onCreate(savedInstanceState);
        mOwnsNavMenu = ownsNavMenu;
        mOwnsTitle = ownsTitle;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mOwnsNavMenu) {
            getPrireRoActivity().setNavMenuFragment(this);
        }
        if (mOwnsTitle) {
            setTitle();
        }
    }

    protected View inflateFragmentView(LayoutInflater inflater, ViewGroup container, int layoutResId) {
        return inflater.inflate(layoutResId, container, false);
    }

    /**
     * Inflates the given menu resource into the current toolbar menu and returns that menu.
     */
    protected Menu inflateMenu(int menuResId) {
        Menu menu = getPrireRoActivity().getMenu();
        getActivity().getMenuInflater().inflate(menuResId, menu);
        return menu;
    }

    /**
     * Sets up this fragment's menu items in the action bar.
     */
    public abstract void setNavMenu();

    /**
     * Sets this screen's title; screens without one leave the action bar's title.
     */
    public void setTitle() {
    }

    public void setTitle(String title) {
        if (getActionBar() != null) {
            getActionBar().setTitle(title);
        }
    }

    public void setOwnToolbar(boolean ownToolbar) {
        mOwnToolbar = ownToolbar;
    }

    public ActionBar getActionBar() {
        return getPrireRoActivity().getSupportActionBar();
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
        getPrireRoActivity().setBackPressedListener(this);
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
