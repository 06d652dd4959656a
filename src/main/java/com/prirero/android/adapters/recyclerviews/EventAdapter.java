/*
 * Holds event and invitation rows built by the two static factories, keeps the full list in mRows
 * and the search-filtered subset in mShown, and shows each shown row as a plain text list item.
 * setRows and filter both rebuild mShown from mRows with the stored query, so a new set of rows
 * keeps the current search, and each rebuild ends in notifyDataSetChanged. Clicks go back to the
 * owning fragment: an event row opens the event and an invitation row installs by its activation
 * code. A long click on an event row asks for confirmation and then runs a remove task that
 * reloads the parent pager's list on success.
 */
package com.prirero.android.adapters.recyclerviews;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirero.android.fragments.EventInvitationListFragment;
import com.prirero.android.fragments.EventsInvitationsPagerFragment;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.Invitation;
import com.prirero.android.models.PrireRoEvent;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Rows of the events and invitations lists: a click opens the event or installs the invitation,
 * a long click on an event offers to remove it.
 */
public class EventAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives the open and install calls and supplies the fragment manager; its parent fragment
     * must be an EventsInvitationsPagerFragment, since onSuccess casts to it.
     */
    private final EventInvitationListFragment mFragment;
    /** All rows; the shown ones are those matching the search. */
    public final List<EventRowInfo> mRows = new ArrayList<>();
    /**
     * The rows currently displayed, in mRows order; adapter positions index into this list, not
     * into mRows.
     */
    private final List<EventRowInfo> mShown = new ArrayList<>();
    /**
     * Kept lower-cased; the empty query matches every row because contains("") is true.
     */
    private String mQuery = "";

    public EventAdapter(EventInvitationListFragment fragment) {
        mFragment = fragment;
    }

    /**
     * An event row has event set and actcode null, which is how onBindViewHolder tells the two
     * kinds apart.
     */
    public static EventRowInfo preCalculateRowInfoForEvent(PrireRoEvent event) {
        EventRowInfo row = new EventRowInfo();
        row.event = event;
        // Falls back to the event id when the event document or its title is missing.
        row.title = event.getEventDoc() != null && event.getEventDoc().title != null ? event.getEventDoc().title : event.getEventId();
        return row;
    }

    public static EventRowInfo preCalculateRowInfoForInvitation(Invitation invitation) {
        EventRowInfo row = new EventRowInfo();
        row.actcode = invitation.actcode;
        // An invitation row leaves event null, and its title falls back to the activation code.
        row.title = invitation.title != null ? invitation.title : invitation.actcode;
        return row;
    }

    public void setRows(List<EventRowInfo> rows) {
        mRows.clear();
        mRows.addAll(rows);
        // Re-applies the stored query so the search stays in effect after the rows are replaced.
        filter(mQuery);
    }

    /**
     * Shows the rows whose title contains the query, ignoring case.
     */
    public void filter(String query) {
        // Query and titles are both lower-cased with the default locale so the comparison is
        // consistent, e.g. query "Con" matches the title "Annual conference".
        mQuery = query == null ? "" : query.toLowerCase(Locale.getDefault());
        mShown.clear();
        for (EventRowInfo row : mRows) {
            if (row.title.toLowerCase(Locale.getDefault()).contains(mQuery)) {
                mShown.add(row);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mShown.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An anonymous subclass because RecyclerView.ViewHolder is abstract; the root of
        // simple_list_item_1 is a TextView, which the cast in onBindViewHolder relies on.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The row is captured by the listeners, and both listeners are set on every bind because
        // recycled views still carry the ones from their previous row.
        final EventRowInfo row = mShown.get(position);
        ((TextView) holder.itemView).setText(row.title);
        holder.itemView.setOnClickListener(v -> {
            if (row.event != null) {
                mFragment.openEvent(row.event);
            } else {
                mFragment.installInvitation(row.actcode);
            }
        });
        // Passing null for invitation rows clears a long-click listener left from an event row
        // that used this view before.
        holder.itemView.setOnLongClickListener(row.event == null ? null : v -> {
            TrHelper tr = TrHelper.getInstance();
            new AlertDialog.Builder(v.getContext()).setMessage(row.title)
                    .setNegativeButton(tr.findBundled("general.cancel"), null)
                    .setPositiveButton(tr.findBundled("eventslist.remove"), (dialog, which) ->
                            new EventInvitationListFragment.RemoveEventTask(row.event, mFragment.getActivityFragmentManager()) {
                                @Override
                                protected void onSuccess(Boolean removed) {
                                    ((EventsInvitationsPagerFragment) mFragment.getParentFragment()).reloadEventInvitationList();
                                }
                            }.execute()).show();
            // Returning true consumes the long click, so the plain click handler does not also
            // run.
            return true;
        });
    }

    /**
     * What an event or invitation row shows, worked out once: an installed event, or an
     * invitation's activation code.
     */
    public static class EventRowInfo {
        public String title;
        public PrireRoEvent event;
        public String actcode;
    }

    /**
     * By title, ignoring case.
     */
    public static class EventRowComparator implements Comparator<EventRowInfo> {

        @Override
        public int compare(EventRowInfo lhs, EventRowInfo rhs) {
            // Case-insensitive ordering, e.g. "apple" sorts before "Banana".
            return lhs.title.compareToIgnoreCase(rhs.title);
        }
    }
}
