package com.prirero.android.ui.views;

import android.view.View;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.prirero.android.adapters.recyclerviews.EventAdapter;
import com.prirero.android.fragments.EventInvitationListFragment;

import java.util.List;

/**
 * View of one list of events or invitations, with its search filter and its error state.
 */
public class EventInvitationListFragmentView extends CoreFragmentView {

    public EventInvitationListFragmentView(EventInvitationListFragment fragment, View view) {
        super(view);
        throw new UnsupportedOperationException("gap");
    }

    public void setupViews() {
        throw new UnsupportedOperationException("gap");
    }

    public void setScrollViewCallbacks(ObservableScrollViewCallbacks callbacks) {
        throw new UnsupportedOperationException("gap");
    }

    public void setEventRowInfos(List<EventAdapter.EventRowInfo> eventRowInfos) {
        throw new UnsupportedOperationException("gap");
    }

    public int getInvitationsCount() {
        throw new UnsupportedOperationException("gap");
    }

    public void cleanList() {
        throw new UnsupportedOperationException("gap");
    }

    public void filter(String query) {
        throw new UnsupportedOperationException("gap");
    }

    /**
     * Replaces the list with an error title, subtitle and a button running the given listener.
     */
    public void showError(String title, String subtitle, String buttonCaption, View.OnClickListener onClickListener) {
        throw new UnsupportedOperationException("gap");
    }
}
