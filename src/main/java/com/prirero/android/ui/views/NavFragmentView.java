package com.prirero.android.ui.views;

import android.view.View;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.NavDocument;
import com.prirero.android.models.NavEvent;
import com.prirero.android.utils.RenderValues;

import java.util.List;

/**
 * Base of the views of nav fragments: the view of one nav document, with its toolbar, its
 * loading spinner and its theme.
 *
 * @param <F> the nav fragment that owns this view
 */
public abstract class NavFragmentView<F extends NavFragment<?>> extends CoreFragmentView {

    private final F mNavFragment;
    private final NavDocument mNavDoc;

    public NavFragmentView(F navFragment, NavDocument navDoc, View view) {
        super(view);
        mNavFragment = navFragment;
        mNavDoc = navDoc;
    }

    protected F getNavFragment() {
        return mNavFragment;
    }

    protected NavDocument getNavDoc() {
        return mNavDoc;
    }

    protected TrHelper getTrHelper() {
        return TrHelper.getInstance();
    }

    /**
     * The theme directives of this view's nav document; never null.
     */
    protected JsonNode getNavThemeDirectives() {
        throw new UnsupportedOperationException("gap");
    }

    public abstract NavFragmentViewHolder getViewHolder();

    public abstract void setupViews();

    protected void themeViews() {
        throw new UnsupportedOperationException("gap");
    }

    public void reThemeViews() {
        throw new UnsupportedOperationException("gap");
    }

    protected void setupToolBar() {
        throw new UnsupportedOperationException("gap");
    }

    protected void themeToolBar() {
        throw new UnsupportedOperationException("gap");
    }

    public void showSpinner() {
        throw new UnsupportedOperationException("gap");
    }

    public void hideSpinner() {
        throw new UnsupportedOperationException("gap");
    }

    public void displayShortToast(String text) {
        throw new UnsupportedOperationException("gap");
    }

    protected void executeNavEvents(List<NavEvent> navEvents, RenderValues renderValues) {
        throw new UnsupportedOperationException("gap");
    }

    /**
     * Holder of the views every nav fragment view has.
     */
    public static class NavFragmentViewHolder extends FragmentViewHolder {

        protected View loadingSpinner;

        public NavFragmentViewHolder(View view) {
            super(view);
        }
    }
}
