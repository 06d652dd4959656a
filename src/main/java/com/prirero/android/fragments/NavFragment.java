/*
 * Builds the nav screen that matches a nav document's type and stores the document in the screen's
 * arguments. Every later call reads the document from there. When the document's data source has
 * reload triggers, onStart registers a local broadcast receiver filtered on them, and a burst of
 * matching broadcasts reaches the subclass's onReloadTriggered while the screen is active.
 * Subclasses may also call registerBackStackListener to hear through onPoppedFromBackStack when
 * the screens above them are popped. onDestroy undoes both registrations.
 */
package com.prirero.android.fragments;

import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.prirero.android.appreload.AppReloadFilter;
import com.prirero.android.appreload.BaseAppReloadReceiver;
import com.prirero.android.appreload.receivers.delayed.SimpleDelayedAppReloadReceiver;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.models.NavDocument;
import com.prirero.android.ui.views.NavFragmentView;
import com.prirero.android.utils.ReloadTriggers;
import com.prirero.android.utils.RenderValues;

/**
 * Base of the nav screens: each shows one nav document, held in its arguments, runs the
 * document's events and reloads when the document's reload triggers fire.
 *
 * @param <V> the view of the nav screen
 */
public abstract class NavFragment<V extends NavFragmentView> extends CoreFragment {

    /**
     * Argument key under which createNavFragment stores the document and getNavDoc reads it back.
     */
    public static final String NAV_DOC = "nav_doc";

    /**
     * Non-null exactly while the receiver is registered, so onStart registers at most once and
     * unregisterFromChanges knows whether there is anything to remove.
     */
    private BaseAppReloadReceiver mReloadReceiver;
    /**
     * Stays null unless a subclass called registerBackStackListener, which is why onDestroy checks
     * it before removing.
     */
    private FragmentManager.OnBackStackChangedListener mBackStackListener;

    public NavFragment() {
    }

    public static NavFragment<?> createNavFragment(NavDocument navDoc) {
        return createNavFragment(navDoc, false, false);
    }

    /**
     * A new nav screen of the document's type; a document without a known type throws
     * IllegalStateException. The two flags are accepted for the callers; no screen needs them.
     */
    public static NavFragment<?> createNavFragment(NavDocument navDoc, boolean beforeStart, boolean flag) {
        // A document whose type cannot be resolved gives null here and fails before any fragment
        // is built.
        NavFragmentType type = navDoc.getNavType();
        if (type == null) {
            throw new IllegalStateException("Unknown nav type of " + navDoc.getId());
        }
        NavFragment<?> fragment;
        switch (type) {
            case ListNav:
                fragment = new ListNavFragment();
                break;
            case SearchNav:
                fragment = new SearchNavFragment();
                break;
            case BlocksNav:
                fragment = new BlocksNavFragment();
                break;
            case DocumentNav:
                fragment = new DocumentNavFragment();
                break;
            case ConversationNav:
                fragment = new ConversationNavFragment();
                break;
            case CommentNav:
                fragment = new CommentFragment();
                break;
            case SessionsNav:
                fragment = new SessionsNavFragment();
                break;
            // LoadingNav has no case of its own, so a document of that type ends here and throws.
            default:
                throw new IllegalStateException("No screen for nav type " + type);
        }
        // The document goes in as a Serializable argument rather than a field, so the screen gets
        // it back after the framework re-creates the fragment through the empty constructor.
        Bundle args = new Bundle();
        args.putSerializable(NAV_DOC, navDoc);
        fragment.setArguments(args);
        return fragment;
    }

    public NavDocument getNavDoc() {
        // Only works on a screen that got the NAV_DOC argument, as createNavFragment sets it;
        // without arguments getArguments is null and this throws.
        return (NavDocument) getArguments().getSerializable(NAV_DOC);
    }

    /**
     * Whether the screen is still shown in an activity.
     */
    public boolean isActive() {
        // All three must hold: a screen that is added but already being removed, or one without an
        // activity, counts as inactive.
        return isAdded() && !isRemoving() && getActivity() != null;
    }

    public void executeEvents(RenderValues renderValues) {
        // The document's event specs run with the given render values against the current
        // activity, so this needs the screen to be attached.
        NavEventsUtils.runEvents(getNavDoc().getNavEventSpecs(), renderValues, getActivity());
    }

    @Override
    public void setTitle() {
        setTitle(getNavDoc().getTitle());
    }

    public void clearCustomActionBar() {
        // The action bar can be absent, and then there is nothing to turn off.
        if (getActionBar() != null) {
            getActionBar().setDisplayShowCustomEnabled(false);
        }
    }

    /**
     * Called only through the receiver from getAppReloadReceiver, and only while isActive holds.
     */
    protected abstract void onReloadTriggered();

    @Override
    public void onStart() {
        super.onStart();
        ReloadTriggers triggers = getReloadTriggers();
        // No triggers (no data source) means no receiver. The null check on the field keeps a
        // second onStart after onStop from registering a second receiver.
        if (triggers != null && mReloadReceiver == null) {
            mReloadReceiver = getAppReloadReceiver();
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReloadReceiver, new AppReloadFilter(triggers));
        }
    }

    @Override
    public void onDestroy() {
        // The receiver is dropped before super.onDestroy, so no reload reaches a screen that is
        // being torn down.
        unregisterFromChanges();
        if (mBackStackListener != null) {
            getFragmentManager().removeOnBackStackChangedListener(mBackStackListener);
        }
        super.onDestroy();
    }

    /**
     * The document's reload triggers, those of its data source.
     */
    protected ReloadTriggers getReloadTriggers() {
        // Null when the document has no data source, which tells onStart to skip the receiver.
        return getNavDoc().getDataSource() == null ? null : getNavDoc().getDataSource().getReloadTriggers();
    }

    /**
     * Calls onReloadTriggered once for a burst of changes.
     */
    protected BaseAppReloadReceiver getAppReloadReceiver() {
        return new SimpleDelayedAppReloadReceiver() {
            @Override
            protected void onReloadTriggered() {
                // The delayed callback can arrive after the screen has left its activity; in that
                // case the reload is dropped.
                if (isActive()) {
                    NavFragment.this.onReloadTriggered();
                }
            }
        };
    }

    protected void unregisterFromChanges() {
        if (mReloadReceiver != null) {
            LocalBroadcastManager.getInstance(mApp).unregisterReceiver(mReloadReceiver);
            mReloadReceiver = null;
        }
    }

    /**
     * Calls onPoppedFromBackStack each time the screens above this one are popped.
     */
    protected void registerBackStackListener() {
        final FragmentManager fragmentManager = getFragmentManager();
        // Depth of the back stack when this screen registers, taken as the screen's own level.
        final int ownDepth = fragmentManager.getBackStackEntryCount();
        mBackStackListener = new FragmentManager.OnBackStackChangedListener() {
            private boolean covered;

            @Override
            public void onBackStackChanged() {
                int depth = fragmentManager.getBackStackEntryCount();
                // Fires on the change that brings the stack back to this level after it was
                // deeper. Example: ownDepth 2, push to 3 sets covered, then a pop to 2 calls the
                // hook once. A jump from 4 straight to 2 also calls it once. Dropping to 1 does
                // not call it.
                if (covered && depth == ownDepth) {
                    onPoppedFromBackStack();
                }
                // Recomputed on every change, so after the hook runs, covered is false until
                // another screen is pushed.
                covered = depth > ownDepth;
            }
        };
        fragmentManager.addOnBackStackChangedListener(mBackStackListener);
    }

    protected void onPoppedFromBackStack() {
    }
}
