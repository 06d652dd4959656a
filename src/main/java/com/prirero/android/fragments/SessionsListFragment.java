/*
 * Shows one list of session rows in an expandable list and applies search text and filters to it
 * through the adapter's filter. newInstance stores the nav document, search template, search text
 * and filters in the arguments, and holds the rows directly on the instance. onCreate reads the
 * arguments back into fields, and onCreateView builds the adapter, reapplies them, wires click
 * handling and expands groups whose rendered "expanded" mapping is "true". search and filter store
 * their input on the filter and post a message that SearchHandler turns into a filter run, and
 * onFilteringFinished switches the nothing-match placeholder.
 */
package com.prirero.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.prirero.android.R;
import com.prirero.android.adapters.FilteringFinishedListener;
import com.prirero.android.adapters.SessionsModelAdapter;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.models.FiltersDocument;
import com.prirero.android.models.NavDocument;
import com.prirero.android.models.NoDataPlaceholder;
import com.prirero.android.ui.inflaters.BaseRowInflater;
import com.prirero.android.ui.views.CoreFragmentView;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SessionsListFragment extends CoreFragment implements FilteringFinishedListener {

    protected String mSearchTemplate;
    /**
     * Set only through setSessionsData and never put in the arguments, so a fragment recreated
     * from its Bundle alone has null rows here.
     */
    protected List<Pair<? extends BaseRowInflater.BaseRowInfo, Map<String, Object>>> mSessionsData;
    protected SessionsModelAdapter mSessionsModelAdapter;
    protected String mSearch;
    protected FiltersDocument mFiltersDocument;
    protected SearchHandler mSearchHandler;
    private SessionsListViewHolder mHolder;

    public SessionsListFragment() {}

    public List<Pair<? extends BaseRowInflater.BaseRowInfo, Map<String, Object>>> getSessionsData() {
        return mSessionsData;
    }

    public String getInitialSearchTemplate() {
        return getArguments().getString("search_template");
    }

    public String getInitialSearchText() {
        return getArguments().getString("search");
    }

    public FiltersDocument getInitialFiltersDocument() {
        return (FiltersDocument) getArguments().getSerializable("filter");
    }

    public NavDocument getNavDoc() {
        return (NavDocument) getArguments().getSerializable("nav_doc");
    }


    /**
     * Puts only a non-null template, a non-empty search and non-null filters into the arguments. A
     * missing key makes the matching getter return null, and onCreateView then skips that step.
     */
    public static SessionsListFragment newInstance(NavDocument doc, ArrayList<Pair<? extends BaseRowInflater.BaseRowInfo, Map<String, Object>>> dataForOneDay, String search, FiltersDocument filters) {
        final SessionsListFragment f = new SessionsListFragment();

        final Bundle args = new Bundle();

        args.putSerializable("nav_doc", doc);
        if (doc.getSearchTemplate() != null) {
            args.putString("search_template", doc.getSearchTemplate());
        }

        if (!Strings.isNullOrEmpty(search)) {
            args.putString("search", search);
        }

        if (filters != null) {
            args.putSerializable("filter", filters);
        }

        f.setArguments(args);
        f.setOwnToolbar(false);
        f.setSessionsData(dataForOneDay);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, false, false);

        mSearchTemplate = getInitialSearchTemplate();
        mSearch = getInitialSearchText();
        mFiltersDocument = getInitialFiltersDocument();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Without rows no view is built and null is returned, leaving the adapter and holder
        // unset.
        if (getSessionsData() == null) {
            return null;

        }

        FrameLayout view = (FrameLayout) inflater.inflate(R.layout.fragment_sessions_list, container, false);

        mHolder = new SessionsListViewHolder(view);

        mSearchHandler = new SearchHandler();

        mSessionsModelAdapter = new SessionsModelAdapter(this, getActivity(), getNavDoc(), getSessionsData());

        mHolder.listView.setAdapter((ExpandableListAdapter) mSessionsModelAdapter);

        // These run only after the adapter exists, because each method does nothing while it is
        // null. Order matters: search posts a filter message delayed 500 ms, and filter then
        // removes it and posts an immediate one with a null object. The search text was already
        // stored on the filter by then.
        if (mSearchTemplate != null) {
            setSearchTemplate(mSearchTemplate);
        }

        if (mSearch != null) {
            search(mSearch);
        }

        if (mFiltersDocument != null) {
            filter(mFiltersDocument);
        }

        final Context context = mHolder.listView.getContext();

        mHolder.listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true marks the click as handled, so the list skips its own expand or
                // collapse; a false result lets the group toggle normally.
                Map<String, Object> data = (Map<String, Object>) ((Pair) mSessionsModelAdapter.getGroup(groupPosition)).second;
                return runClickEvents(data, context);
            }
        });

        mHolder.listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Map<String, Object> data = mSessionsModelAdapter.getChild(groupPosition, childPosition).second;
                return runClickEvents(data, context);
            }
        });

        final int grpCount = mSessionsModelAdapter.getGroupCount();

        // Expand or collapse each group according to its rendered "expanded" mapping
        for (int i = 0; i < grpCount; i++) {
            boolean expanded = false;

            try {
                final Pair<BaseRowInflater.BaseRowInfo, Map<String, Object>> pair = (Pair<BaseRowInflater.BaseRowInfo, Map<String, Object>>) mSessionsModelAdapter.getGroup(i);
                final Map<String, Object> data = pair.second;
                final Map<String, Object> renderMappings = mSessionsModelAdapter.getRenderMappings(data);

                // A row without a "mapping" map or an "expanded" entry throws here, and the catch
                // below leaves that group collapsed.
                final String expandedVal = (String) ((Map) renderMappings.get("mapping")).get("expanded");

                // Each group renders with its own data only.
                final RenderValues rv = new RenderValues();
                rv.putAll(data);
                final String expandedRender = MustacheHelper.execute(expandedVal, rv);

                // Only the exact rendered text "true" expands a group; "True" or " true" leaves it
                // collapsed.
                if ("true".equals(expandedRender)) {
                    expanded = true;
                }
            } catch (Exception ignored) {
                PrireRoLog.d(TAG, "No expand value for the row");
            }

            if (expanded) {
                mHolder.listView.expandGroup(i);
            } else {
                mHolder.listView.collapseGroup(i);
            }
        }

        mSessionsModelAdapter.notifyDataSetChanged();
        return mHolder.getView();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void setNavMenu() {
    }

    /**
     * Rows whose session type is Master or Master2 run no events and return false, so those clicks
     * are left to the list. Every other type runs the nav document's event specs with the row data
     * and returns true. Any exception is logged and yields false.
     */
    protected boolean runClickEvents(Map<String, Object> data, Context context) {
        try {
            final SessionsNavFragment.SessionType sessionType = SessionsNavFragment.SessionType.fromSingleSessionData(data);

            if (sessionType != SessionsNavFragment.SessionType.Master && sessionType != SessionsNavFragment.SessionType.Master2) {
                NavEventsUtils.runEvents(getNavDoc().getNavEventSpecs(), new RenderValues(data), context);
                return true;
            }
        } catch (Exception ex) {
            PrireRoLog.e(TAG, "Unable to process event specs", ex);
        }

        return false;
    }

    /**
     * Holds the list and the three nothing-match views, which the placeholder methods show and
     * hide together.
     */
    public static class SessionsListViewHolder extends CoreFragmentView.FragmentViewHolder {

        protected final ExpandableListView listView;

        private final TextView noDataTitle;
        private final TextView noDataDescription;
        private final Button noDataButton;

        public SessionsListViewHolder(View view) {
            super(view);
            listView = (ExpandableListView) view.findViewById(R.id.list);
            noDataTitle = (TextView) view.findViewById(R.id.no_data_title);
            noDataDescription = (TextView) view.findViewById(R.id.no_data_description);
            noDataButton = (Button) view.findViewById(R.id.no_data_button);
        }

    }

    /**
     * setNothingMatchData runs first so the texts and button listener are set before the views
     * become visible.
     */
    public void showNothingMatchPlaceholder() {
        setNothingMatchData();
        mHolder.noDataTitle.setVisibility(View.VISIBLE);
        mHolder.noDataDescription.setVisibility(View.VISIBLE);
        mHolder.noDataButton.setVisibility(View.VISIBLE);
    }

    public void hideNothingMatchPlaceholder() {
        mHolder.noDataTitle.setVisibility(View.GONE);
        mHolder.noDataDescription.setVisibility(View.GONE);
        mHolder.noDataButton.setVisibility(View.GONE);
    }

    @Override
    public void onFilteringFinished(FilterResult filterResult) {
        // NOTHING_MATCH_FILTERS shows the placeholder and NOTHING_MATCH_SEARCH leaves it
        // unchanged; any other result hides it.
        if (filterResult ==  FilterResult.NOTHING_MATCH_FILTERS) {
            showNothingMatchPlaceholder();
        } else if (filterResult != FilterResult.NOTHING_MATCH_SEARCH) {
            hideNothingMatchPlaceholder();
        }
    }

    /**
     * msg.obj is the search text from search() or null from filter(); in both cases the adapter's
     * filter runs with it. Messages before the adapter exists are ignored.
     */
    class SearchHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (mSessionsModelAdapter != null) {
                mSessionsModelAdapter.getFilter().filter((CharSequence) msg.obj);
            }
        }
    }

    protected void setNothingMatchData() {
        String defaultNothingMatchTitle = getTrHelper().find("list_nav.noresults.title");
        String defaultNothingMatchDescription = getTrHelper().find("list_nav.noresults.subtitle");
        String defaultButtonCaption = getTrHelper().find("list_nav.noresults.button");

        NoDataPlaceholder nothingMatchPlaceholder = getNavDoc().getNothingMatchPlaceholder();

        // Each of the three fields falls back on its own to the translated default when the
        // placeholder or that value is null.
        String nothingMatchTitle = nothingMatchPlaceholder != null && nothingMatchPlaceholder.getTitle() != null ? nothingMatchPlaceholder.getTitle() : defaultNothingMatchTitle;
        mHolder.noDataTitle.setText(nothingMatchTitle);

        String nothingMatchDescription = nothingMatchPlaceholder != null && nothingMatchPlaceholder.getDescription() != null ? nothingMatchPlaceholder.getDescription() : defaultNothingMatchDescription;
        mHolder.noDataDescription.setText(nothingMatchDescription);

        String buttonCaption = nothingMatchPlaceholder != null && nothingMatchPlaceholder.getButtonCaption() != null ? nothingMatchPlaceholder.getButtonCaption() : defaultButtonCaption;
        mHolder.noDataButton.setText(buttonCaption);

        mHolder.noDataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideNothingMatchPlaceholder();
                // The action name is the nav document's id followed by a fixed suffix, sent
                // through LocalBroadcastManager so only receivers in this process get it.
                Intent clearFiltersIntent = new Intent(getNavDoc().getId() + "doc_of_filters_with_choices");
                LocalBroadcastManager.getInstance(mApp).sendBroadcast(clearFiltersIntent);
            }
        });
    }

    public void setSearchTemplate(String template) {
        if (mSessionsModelAdapter != null) {
            mSessionsModelAdapter.getFilter().setSearchTemplate(template);
        }
    }

    public void search(String search) {
        if (mSessionsModelAdapter != null) {
            // Stores the text both here and on the filter, then debounces: calls at 0 ms and 300
            // ms leave one filter run at 800 ms.
            mSearch = search;
            mSessionsModelAdapter.getFilter().setSearchText(mSearch);
            mSearchHandler.removeMessages(0);
            mSearchHandler.sendMessageDelayed(mSearchHandler.obtainMessage(0, search), 500);
        }
    }

    public void filter(FiltersDocument filtersDocument) {
        if (mSessionsModelAdapter != null) {
            mFiltersDocument = filtersDocument;
            mSessionsModelAdapter.getFilter().setSelectedFilters(filtersDocument);
            mSearchHandler.removeMessages(0);
            // Runs the filter at once with no text in the message; the search text set earlier on
            // the filter stays in place.
            mSearchHandler.sendMessageDelayed(mSearchHandler.obtainMessage(0, null), 0);
        }

    }

    /**
     * Must be called before onCreateView; newInstance does this with the rows passed to it.
     */
    public void setSessionsData(List<Pair<? extends BaseRowInflater.BaseRowInfo, Map<String, Object>>> dataForOneDay) {
        this.mSessionsData = dataForOneDay;
    }

}
