package com.prirero.android.adapters.recyclerviews;

import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.ViewGroup;

import com.prirero.android.models.NavDocument;
import com.prirero.android.utils.RenderValues;

import java.util.List;

/**
 * Recycler adapter of the conversation messages; each item pairs a message's precalculated row
 * info with its render values.
 */
public class ConversationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected final NavDocument mNavDoc;

    public ConversationAdapter(NavDocument navDoc) {
        mNavDoc = navDoc;
    }

    public ConversationRowInfo preCalculateRow(RenderValues renderValues) {
        throw new UnsupportedOperationException("gap");
    }

    public Pair<ConversationRowInfo, RenderValues> getItem(int position) {
        throw new UnsupportedOperationException("gap");
    }

    public void addItem(int position, Pair<ConversationRowInfo, RenderValues> item) {
        throw new UnsupportedOperationException("gap");
    }

    public void setList(List<Pair<ConversationRowInfo, RenderValues>> list) {
        throw new UnsupportedOperationException("gap");
    }

    @Override
    public int getItemCount() {
        throw new UnsupportedOperationException("gap");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        throw new UnsupportedOperationException("gap");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        throw new UnsupportedOperationException("gap");
    }

    /**
     * What a message row shows, worked out once from its render values.
     */
    public static class ConversationRowInfo {
        public String id;
        public String fpOwner;
    }
}
