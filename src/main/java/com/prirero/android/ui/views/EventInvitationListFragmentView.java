/*
 * Shows one page of event or invitation rows in an observable recycler and swaps between that list
 * and an error panel. The EventAdapter is created in the constructor and attached in setupViews.
 * setEventRowInfos makes the list visible and hides the error panel, and showError does the
 * reverse. Filtering is delegated to the adapter.
 */
package com.prirero.android.ui.views;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.prirero.android.R;
import com.prirero.android.adapters.recyclerviews.EventAdapter;
import com.prirero.android.fragments.EventInvitationListFragment;

import java.util.Collections;
import java.util.List;

/**
 * View of one list of events or invitations, with its search filter and its error state.
 */
public class EventInvitationListFragmentView extends CoreFragmentView {

    private final ObservableRecyclerView mList;
    private final View mError;
    private final EventAdapter mAdapter;

    public EventInvitationListFragmentView(EventInvitationListFragment fragment, View view) {
        super(view);
        mList = (ObservableRecyclerView) view.findViewById(R.id.list);
        mError = view.findViewById(R.id.error);
        mAdapter = new EventAdapter(fragment);
    }

    public void setupViews() {
        mList.setLayoutManager(new LinearLayoutManager(getView().getContext()));
        mList.setAdapter(mAdapter);
    }

    public void setScrollViewCallbacks(ObservableScrollViewCallbacks callbacks) {
        mList.setScrollViewCallbacks(callbacks);
    }

    public void setEventRowInfos(List<EventAdapter.EventRowInfo> eventRowInfos) {
        mAdapter.setRows(eventRowInfos);
        // Showing rows, even the empty list from cleanList, hides any error shown before.
        mError.setVisibility(View.GONE);
        mList.setVisibility(View.VISIBLE);
    }

    public int getInvitationsCount() {
        // Counts the adapter's rows, whichever kind this page shows.
        return mAdapter.mRows.size();
    }

    public void cleanList() {
        // Clearing shows an empty list, not the error panel.
        setEventRowInfos(Collections.<EventAdapter.EventRowInfo>emptyList());
    }

    public void filter(String query) {
        mAdapter.filter(query);
    }

    /**
     * Replaces the list with an error title, subtitle and a button running the given listener.
     */
    public void showError(String title, String subtitle, String buttonCaption, View.OnClickListener onClickListener) {
        ((TextView) mError.findViewById(R.id.no_data_title)).setText(title);
        ((TextView) mError.findViewById(R.id.no_data_description)).setText(subtitle);
        Button button = (Button) mError.findViewById(R.id.no_data_button);
        button.setText(buttonCaption);
        button.setOnClickListener(onClickListener);
        // Only the visibility changes; the adapter keeps its rows, and setEventRowInfos brings
        // them back into view.
        mList.setVisibility(View.GONE);
        mError.setVisibility(View.VISIBLE);
    }
}
