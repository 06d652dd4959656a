package com.prirero.android.ui.views;

import android.view.View;

import com.prirero.android.adapters.ModelAdapter;
import com.prirero.android.fragments.SearchNavFragment;
import com.prirero.android.models.NavDocument;

/**
 * View of a search nav: the rows found, with a spinner while searching.
 */
public class SearchFragmentView extends NavFragmentView<SearchNavFragment> {

    public SearchFragmentView(SearchNavFragment fragment, NavDocument navDoc, View view) {
        super(fragment, navDoc, view);
        throw new UnsupportedOperationException("gap");
    }

    @Override
    public SearchViewHolder getViewHolder() {
        throw new UnsupportedOperationException("gap");
    }

    @Override
    public void setupViews() {
        throw new UnsupportedOperationException("gap");
    }

    public void setAdapter(ModelAdapter adapter) {
        throw new UnsupportedOperationException("gap");
    }

    public static class SearchViewHolder extends NavFragmentViewHolder {

        public SearchViewHolder(View view) {
            super(view);
            throw new UnsupportedOperationException("gap");
        }

        /**
         * The search spinner, or null when the layout has none.
         */
        public View getSpinner() {
            throw new UnsupportedOperationException("gap");
        }
    }
}
