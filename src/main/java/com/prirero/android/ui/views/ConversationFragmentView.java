package com.prirero.android.ui.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.prirero.android.adapters.recyclerviews.ConversationAdapter;
import com.prirero.android.fragments.ConversationNavFragment;
import com.prirero.android.models.NavDocument;

/**
 * View of a conversation nav: the messages in a recycler view.
 */
public class ConversationFragmentView extends NavFragmentView<ConversationNavFragment> {

    public ConversationFragmentView(ConversationNavFragment fragment, NavDocument navDoc, View view) {
        super(fragment, navDoc, view);
        throw new UnsupportedOperationException("gap");
    }

    @Override
    public ConversationViewHolder getViewHolder() {
        throw new UnsupportedOperationException("gap");
    }

    @Override
    public void setupViews() {
        throw new UnsupportedOperationException("gap");
    }

    public void setAdapter(ConversationAdapter adapter) {
        throw new UnsupportedOperationException("gap");
    }

    public static class ConversationViewHolder extends NavFragmentViewHolder {

        public ConversationViewHolder(View view) {
            super(view);
            throw new UnsupportedOperationException("gap");
        }

        public RecyclerView getRecyclerView() {
            throw new UnsupportedOperationException("gap");
        }
    }
}
