/*
 * Base view for a nav fragment, bound at construction to the fragment, its NavDocument and a root
 * view. Subclasses supply the view holder and setupViews. This class themes the root as
 * "content_view" and the activity's action bar, both from the event theme's directives for the
 * document's id. It sets the title through the fragment and toggles the holder's loading spinner,
 * while nav events and toasts use the root view's context.
 */
package com.prirero.android.ui.views;

import android.view.View;
import android.widget.Toast;

import com.prirero.android.R;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.Themer;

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
        return ThemeHelper.getInstance().getEventTheme().getNav(getNavDoc().getId());
    }

    public abstract NavFragmentViewHolder getViewHolder();

    public abstract void setupViews();

    /**
     * Themes only the root view; reThemeViews also themes the action bar, after this call.
     */
    protected void themeViews() {
        Themer.themeBackgroundView("content_view", getView(), getNavThemeDirectives());
    }

    public void reThemeViews() {
        themeViews();
        themeToolBar();
    }

    protected void setupToolBar() {
        getNavFragment().setTitle();
    }

    protected void themeToolBar() {
        // Skipped when the fragment has no PrireRo activity, so in that case nothing is themed and
        // no NullPointerException is thrown.
        if (getNavFragment().getPrireRoActivity() != null) {
            getNavFragment().getPrireRoActivity().themeActionBar(getNavThemeDirectives());
        }
    }

    public void showSpinner() {
        setSpinnerVisibility(View.VISIBLE);
    }

    public void hideSpinner() {
        setSpinnerVisibility(View.GONE);
    }

    private void setSpinnerVisibility(int visibility) {
        // Both checks matter: a subclass may return no holder, and the holder's spinner is null
        // when the layout has no loading_spinner view; either way the call does nothing.
        if (getViewHolder() != null && getViewHolder().loadingSpinner != null) {
            getViewHolder().loadingSpinner.setVisibility(visibility);
        }
    }

    public void displayShortToast(String text) {
        Toast.makeText(getView().getContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Hands the list and the values to NavEventsUtils together with the root view's context.
     */
    protected void executeNavEvents(List<NavEvent> navEvents, RenderValues renderValues) {
        NavEventsUtils.runEvents(navEvents, renderValues, getView().getContext());
    }

    /**
     * Holder of the views every nav fragment view has.
     */
    public static class NavFragmentViewHolder extends FragmentViewHolder {

        /**
         * Left null by findViewById when the layout has no loading_spinner view; the spinner
         * methods check for that.
         */
        protected View loadingSpinner;

        public NavFragmentViewHolder(View view) {
            super(view);
            loadingSpinner = view.findViewById(R.id.loading_spinner);
        }
    }
}
