/*
 * Shows a list nav's sessions split by day. The source rows are grouped by their rendered header
 * in showDays, and each header gets a button in the days bar. A child SessionsListFragment in the
 * sessions container holds the chosen day's rows, and it is rebuilt on each choice with the
 * current search text and filters document. Search and filter calls on the view go to that child.
 * A local broadcast named after the document id clears the selected filters in the background and
 * then refreshes through onPoppedFromBackStack.
 */
package com.prirero.android.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.prirero.android.R;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.models.FiltersDocument;
import com.prirero.android.models.ds.SourceConsumer;
import com.prirero.android.tasks.PreCalculateFields;
import com.prirero.android.ui.inflaters.BaseRowInflater;
import com.prirero.android.ui.views.ListFragmentView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sessions nav screen: a button per day of its source rows (their rendered "header") and the
 * chosen day's {@link SessionsListFragment}, which gets the list nav's search and filters.
 */
public class SessionsNavFragment extends ListNavFragment {

    /**
     * Day header to that day's rows, kept in first-seen order so buttons and the default day
     * follow the source order. Rebuilt from scratch by every showDays call.
     */
    private final LinkedHashMap<String, ArrayList<Pair<? extends BaseRowInflater.BaseRowInfo, Map<String, Object>>>> mDays =
            new LinkedHashMap<String, ArrayList<Pair<? extends BaseRowInflater.BaseRowInfo, Map<String, Object>>>>();
    /**
     * The day last shown; showDays returns to it after a reload if that header still exists.
     */
    private String mDay;

    /**
     * Clears the selected filters when a day's nothing-match button asks for it.
     */
    private final BroadcastReceiver mClearFiltersReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The task below works on the document held at the moment of the broadcast; without a
            // filters document there is nothing to clear.
            final FiltersDocument filters = mFiltersDocument;
            if (filters == null) {
                return;
            }
            new SimpleTask() {
                @Override
                protected void doInBackground() throws Exception {
                    // Clearing and saving both run off the main thread; onSuccess runs only after
                    // the settings database holds the cleared filters.
                    filters.clearSelectedFilters();
                    mApp.getActiveEvent().getEventSettingsDb().update(filters);
                }

                @Override
                protected void onSuccess() {
                    // reloads the filters document and refilters the day
                    onPoppedFromBackStack();
                }
            }.execute();
        }
    };

    public enum SessionType {
        Master,
        Master2;

        /**
         * The session's "session_type", null for a plain session.
         */
        public static SessionType fromSingleSessionData(Map<String, Object> sessionData) {
            // Exact, case-sensitive name match against the "session_type" value. Example:
            // "Master2" gives Master2, while "master" or a missing key gives null.
            for (SessionType type : values()) {
                if (type.name().equals(sessionData.get("session_type"))) {
                    return type;
                }
            }
            return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action is the document id followed by a fixed suffix, so each sessions screen only
        // hears its own clear requests.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mClearFiltersReceiver,
                new IntentFilter(getNavDoc().getId() + "doc_of_filters_with_choices"));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(mApp).unregisterReceiver(mClearFiltersReceiver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflateFragmentView(inflater, container, R.layout.fragment_sessions_nav);
        mView = new ListFragmentView(this, getNavDoc(), view) {
            @Override
            public void onSearch(String text) {
                // The text is stored on the view as well as forwarded, so a day shown later
                // through showDay starts with the same search.
                setSearchedText(text);
                if (getDayFragment() != null) {
                    getDayFragment().search(text);
                }
            }

            @Override
            public void resetSearch() {
                // Resetting is a search for the empty text, which also reaches the current day's
                // list.
                onSearch("");
            }

            @Override
            public void filter(FiltersDocument document) {
                // No child exists until a day is shown, so filters given before any rows have
                // loaded are not passed on.
                if (getDayFragment() != null) {
                    getDayFragment().filter(document);
                }
            }
        };
        mView.setAdapter(mAdapter);
        // An adapter that already holds rows (a view rebuilt for the same fragment) is not loaded
        // again; onActivityCreated shows its days instead.
        if (mAdapter.getCount() == 0) {
            mView.showSpinner();
            getNavDoc().getSourceLoader().loadSource(new SourceConsumer() {
                @Override
                public void onSourceLoaded(List<Map<String, Object>> sourceData) {
                    new PreCalculateFields(getNavDoc(), sourceData) {
                        @Override
                        protected void onSuccess(List<Pair<? extends BaseRowInflater.BaseRowInfo, Map<String, Object>>> itemsData) {
                            // Treated as the first load; this override of displayListSourceItems
                            // then builds the days.
                            displayListSourceItems(itemsData, true);
                            mView.hideSpinner();
                        }
                    }.execute();
                }
            });
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mAdapter.getCount() > 0) {
            showDays();
        }
    }

    @Override
    protected void displayListSourceItems(List<Pair<? extends BaseRowInflater.BaseRowInfo, Map<String, Object>>> itemsData, boolean firstLoading) {
        super.displayListSourceItems(itemsData, firstLoading);
        // getView is null until onCreateView has returned, so rows that arrive earlier are grouped
        // later by onActivityCreated, which sees a non-empty adapter.
        if (getView() != null) {
            showDays();
        }
    }

    private SessionsListFragment getDayFragment() {
        return (SessionsListFragment) getChildFragmentManager().findFragmentById(R.id.sessions_container);
    }

    private void showDays() {
        // Groups from the adapter's original values, not the displayed ones. Example: headers Mon,
        // Mon, Tue give Mon with two rows and Tue with one, and two buttons.
        mDays.clear();
        for (Pair<? extends BaseRowInflater.BaseRowInfo, Map<String, Object>> row : mAdapter.getOriginalValues()) {
            if (!mDays.containsKey(row.first.header)) {
                mDays.put(row.first.header, new ArrayList<Pair<? extends BaseRowInflater.BaseRowInfo, Map<String, Object>>>());
            }
            mDays.get(row.first.header).add(row);
        }
        ViewGroup bar = (ViewGroup) mView.getView().findViewById(R.id.days);
        // Old buttons go first, so repeated calls do not stack duplicates.
        bar.removeAllViews();
        for (final String day : mDays.keySet()) {
            Button button = new Button(getActivity());
            button.setText(day);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDay(day);
                }
            });
            bar.addView(button);
        }
        if (!mDays.isEmpty()) {
            // On the first call mDay is null, so the first day in row order is shown. Later calls
            // keep the chosen day if its header survived the reload.
            showDay(mDays.containsKey(mDay) ? mDay : mDays.keySet().iterator().next());
        }
    }

    private void showDay(String day) {
        mDay = day;
        // Replaces rather than adds, so the container only ever holds the one day's list. The list
        // starts with the current search text and filters document.
        getChildFragmentManager().beginTransaction().replace(R.id.sessions_container,
                SessionsListFragment.newInstance(getNavDoc(), mDays.get(day), mView.getSearchedText(), mFiltersDocument))
                .commitAllowingStateLoss();
        // Runs the replace at once, so getDayFragment finds the new list right away for the next
        // search or filter.
        getChildFragmentManager().executePendingTransactions();
    }
}
