package com.prirero.android.ui.views;

import android.view.View;

import com.prirero.android.adapters.recyclerviews.EventAdapter;
import com.prirero.android.fragments.EventsInvitationsPagerFragment;

import java.util.List;

/**
 * View of the events screen: a pager with the installed events and the invitations, and a search
 * button.
 */
public class EventsInvitationsPagerFragmentView extends CoreFragmentView {

    public EventsInvitationsPagerFragmentView(EventsInvitationsPagerFragment fragment, View view) {
        super(view);
        throw new UnsupportedOperationException("gap");
    }

    public void setupViews() {
        throw new UnsupportedOperationException("gap");
    }

    public void showEventRowInfosInInstalledEvents(List<EventAdapter.EventRowInfo> eventRowInfos) {
        throw new UnsupportedOperationException("gap");
    }

    public void showEventRowInfosInInvitations(List<EventAdapter.EventRowInfo> eventRowInfos) {
        throw new UnsupportedOperationException("gap");
    }

    public void cleanLists() {
        throw new UnsupportedOperationException("gap");
    }

    public void filter(String query) {
        throw new UnsupportedOperationException("gap");
    }

    public void showFabSearchButton() {
        throw new UnsupportedOperationException("gap");
    }

    public void noInstalledEvent() {
        throw new UnsupportedOperationException("gap");
    }

    public void noAccountError() {
        throw new UnsupportedOperationException("gap");
    }

    public void noInvitationError() {
        throw new UnsupportedOperationException("gap");
    }

    public void noInternetConnection() {
        throw new UnsupportedOperationException("gap");
    }
}
