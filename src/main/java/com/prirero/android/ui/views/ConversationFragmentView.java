/*
 * Shows a conversation's messages in a RecyclerView laid out as a vertical list. setupViews gives
 * the recycler its layout manager and applies the theme. The fragment then supplies the
 * ConversationAdapter through setAdapter, and the holder exposes the recycler to it.
 */
package com.prirero.android.ui.views;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.prirero.android.R;
import com.prirero.android.adapters.recyclerviews.ConversationAdapter;
import com.prirero.android.fragments.ConversationNavFragment;
import com.prirero.android.models.NavDocument;

/**
 * View of a conversation nav: the messages in a recycler view.
 */
public class ConversationFragmentView extends NavFragmentView<ConversationNavFragment> {

    private final ConversationViewHolder mHolder;

    public ConversationFragmentView(ConversationNavFragment fragment, NavDocument navDoc, View view) {
        super(fragment, navDoc, view);
        mHolder = new ConversationViewHolder(view);
    }

    @Override
    public ConversationViewHolder getViewHolder() {
        return mHolder;
    }

    @Override
    public void setupViews() {
        // A RecyclerView lays out no items without a layout manager; LinearLayoutManager defaults
        // to one vertical column.
        mHolder.recyclerView.setLayoutManager(new LinearLayoutManager(getView().getContext()));
        // Theming happens as part of setup, so callers need no separate themeViews call.
        themeViews();
    }

    public void setAdapter(ConversationAdapter adapter) {
        mHolder.recyclerView.setAdapter(adapter);
    }

    public static class ConversationViewHolder extends NavFragmentViewHolder {

        private final RecyclerView recyclerView;

        public ConversationViewHolder(View view) {
            super(view);
            recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        }

        public RecyclerView getRecyclerView() {
            return recyclerView;
        }
    }
}
