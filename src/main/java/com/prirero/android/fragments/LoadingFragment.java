/*
 * Shows a loading screen that reports download progress and lets the user ask for the download to
 * stop. The arguments carry an indeterminate flag and an optional title. Progress comes in through
 * onBytesLoaded and is posted to the UI thread. Cancellation sets an AtomicBoolean that the loader
 * supplies through setCancellationTracker.
 */
package com.prirero.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.helpers.UrlCacher;
import com.prirero.android.models.NavDocument;
import com.prirero.android.ui.views.LoadingFragmentView;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class LoadingFragment extends NavFragment<LoadingFragmentView> implements UrlCacher.LoadingStatusReceiver {

    protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();
    private static final String TAG = LoadingFragment.class.getSimpleName();
    LoadingFragmentView mView;
    /**
     * A weak reference, so the fragment does not keep the tracker alive. Once it has been
     * collected, a cancellation request does nothing.
     */
    private WeakReference<AtomicBoolean> mCancellationTrackerRef;

    public static LoadingFragment newInstance(boolean isIndeterminate) {
        // The title is stored as null.
        return newInstance(isIndeterminate, null);
    }

    public static LoadingFragment newInstance(boolean isIndeterminate, String title) {
        LoadingFragment frag = new LoadingFragment();
        Bundle args = new Bundle();
        args.putBoolean("indeterminate", isIndeterminate);
        args.putString("loading_title", title);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflateFragmentView(inflater, container, R.layout.fragment_loading);
        mView = new LoadingFragmentView(this, getNavDoc(), view);
        mView.setupViews();

        return view;
    }

    @Override
    public void onBytesLoaded(final int current, final int total) {
        final Activity activity = getActivity();
        // Progress is drawn only in determinate mode, and only while attached to an activity; the
        // caller may be on any thread.
        if (!isIndeterminate() && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mView != null) {
                        mView.setTextProgress(current, total);
                        // Percentage of bytes loaded, truncated; for example, 50 of 200 gives 25.
                        final int p = (int) (100.0f * (float) current / (float) total);
                        mView.setProgress(p);
                    }

                }
            });
        }
    }

    @Override
    public void setCancellationTracker(AtomicBoolean cancellationTracker) {
        mCancellationTrackerRef = new WeakReference<AtomicBoolean>(cancellationTracker);
    }

    @Override
    protected void onReloadTriggered() {

    }

    @Override
    public NavDocument getNavDoc() {
        // Returns a new document of type LoadingNav on every call rather than one taken from the
        // arguments.
        return new LoadingNavDocument();
    }

    @Override
    public void setNavMenu() {
        // No menu is set at top of loading page.
    }

    public void requestDownloadingCancellation() {
        // setCancellationTracker must have been called first, or the reference field is still
        // null.
        AtomicBoolean cancellationTracker = mCancellationTrackerRef.get();
        if (cancellationTracker != null) {
            cancellationTracker.set(true);
        }
    }

    private static class LoadingNavDocument extends NavDocument {
        private static final long serialVersionUID = 2639269733428217284L;

        @Override
        public NavFragmentType getNavType() {
            return NavFragmentType.LoadingNav;
        }
    }

    public boolean isIndeterminate() {
        // Requires the arguments from newInstance; a missing flag reads as false.
        return getArguments().getBoolean("indeterminate");
    }

    public String getLoadingTitle() {
        return getArguments().getString("loading_title");
    }
}
