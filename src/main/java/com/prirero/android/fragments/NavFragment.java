package com.prirero.android.fragments;

import com.prirero.android.appreload.BaseAppReloadReceiver;
import com.prirero.android.models.NavDocument;
import com.prirero.android.ui.views.NavFragmentView;
import com.prirero.android.utils.ReloadTriggers;
import com.prirero.android.utils.RenderValues;

/**
 * Base of the fragments that show a nav document. The document is passed in the arguments under
 * "nav_doc".
 */
public abstract class NavFragment<V extends NavFragmentView> extends CoreFragment {

    public NavFragment() {
    }

    /**
     * Creates the fragment matching the document's nav type.
     */
    public static NavFragment<?> createNavFragment(NavDocument navDoc) {
        throw new UnsupportedOperationException("gap");
    }

    /**
     * Creates the fragment matching the document's nav type.
     *
     * @throws IllegalStateException when no fragment can be created for the document
     */
    public static NavFragment<?> createNavFragment(NavDocument navDoc, boolean beforeStart, boolean flag) {
        throw new UnsupportedOperationException("gap");
    }

    public NavDocument getNavDoc() {
        return (NavDocument) getArguments().getSerializable("nav_doc");
    }

    public boolean isActive() {
        throw new UnsupportedOperationException("gap");
    }

    /**
     * Runs the nav document's events with the given values.
     */
    public void executeEvents(RenderValues renderValues) {
        throw new UnsupportedOperationException("gap");
    }

    public void clearCustomActionBar() {
        throw new UnsupportedOperationException("gap");
    }

    /**
     * Called when one of the reload triggers fires.
     */
    protected abstract void onReloadTriggered();

    protected ReloadTriggers getReloadTriggers() {
        throw new UnsupportedOperationException("gap");
    }

    protected BaseAppReloadReceiver getAppReloadReceiver() {
        throw new UnsupportedOperationException("gap");
    }

    protected void unregisterFromChanges() {
        throw new UnsupportedOperationException("gap");
    }

    protected void registerBackStackListener() {
        throw new UnsupportedOperationException("gap");
    }

    /**
     * Called when the fragments above this one were popped from the back stack. Does nothing by
     * default.
     */
    protected void onPoppedFromBackStack() {
    }
}
