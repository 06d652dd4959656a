package com.prirero.android.ui.views;

import android.view.View;

/**
 * Common base of the fragment views: each wraps the root view its fragment inflated.
 */
public abstract class CoreFragmentView {

    private final View mView;

    protected CoreFragmentView(View view) {
        mView = view;
    }

    /**
     * The root view, which the fragment returns from onCreateView.
     */
    public View getView() {
        return mView;
    }

    /**
     * Base of the view holders, which keep the child views of one root view.
     */
    public static class FragmentViewHolder {

        private final View mView;

        public FragmentViewHolder(View view) {
            mView = view;
        }

        public View getView() {
            return mView;
        }
    }
}
