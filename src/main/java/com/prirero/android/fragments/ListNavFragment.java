/*
 * Shows a navigation document's rows as a list, with optional search and filter controls in the
 * app bar. onCreate picks an adapter by the document's decoration type. The view loads source data
 * through the document's source loader, precalculates row fields in a background task and passes
 * the resulting pairs to displayListSourceItems, which refills the adapter and then loads or
 * builds the stored filters document. That document, held in mFiltersDocument, is shared by the
 * filter switch, the remove-filters button and the back-stack handler. The switch opens the filter
 * screen only once the document is non-null, and popping back to this fragment rebuilds the
 * document and filters the list again.
 */
package com.prirero.android.fragments;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SwitchCompat;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.common.base.Strings;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.adapters.FilteringFinishedListener;
import com.prirero.android.adapters.GroupedAdapter;
import com.prirero.android.adapters.IndexedAdapter;
import com.prirero.android.adapters.ModelAdapter;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.models.Filter;
import com.prirero.android.models.FilterSettings;
import com.prirero.android.models.FiltersDocument;
import com.prirero.android.models.ds.SourceConsumer;
import com.prirero.android.models.ds.SourceLoader;
import com.prirero.android.tasks.PreCalculateFields;
import com.prirero.android.ui.inflaters.BaseRowInflater;
import com.prirero.android.ui.views.ListFragmentView;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * onFilteringFinished receives the outcome of filtering and shows a placeholder when no row
 * matches the selected filters.
 */
public class ListNavFragment extends NavFragment<ListFragmentView> implements FilteringFinishedListener {

    protected static final String TAG = ListNavFragment.class.getSimpleName();
    protected ModelAdapter mAdapter;
    protected ListFragmentView mView;
    /**
     * Null until loadAndBuildFiltersChoices finishes: it then holds the loaded document, or an
     * empty one on error. onPoppedFromBackStack sets it back to null.
     */
    FiltersDocument mFiltersDocument;
    /**
     * Set only when the filter menu item is required. loadAndBuildFiltersChoices stores a loaded
     * document only while this is non-null.
     */
    private SwitchCompat mFiltersSwitchView;
    /**
     * Pending wait started by a touch on the filter switch. It is kept so onStop can cancel it,
     * and it is set to null again on success or error.
     */
    private SimpleTask mCheckFiltersDocTask;
    /**
     * Search item of the current menu, set to null again by clearQueryTextListener.
     */
    private MenuItem searchItem;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so mView already exists here.
        mView.setupViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is chosen once per fragment instance: IndexedDecoration gives
        // IndexedAdapter, GroupedDecoration gives GroupedAdapter, and any other type gives
        // ModelAdapter. Because it is created here rather than in onCreateView, its rows outlive a
        // recreated view.
        switch (getNavDoc().getDecorationType()) {
            case IndexedDecoration:
                mAdapter = new IndexedAdapter(this, getActivity(), getNavDoc());
                break;
            case GroupedDecoration:
                mAdapter = new GroupedAdapter(this, getActivity(), getNavDoc());
                break;
            default:
                mAdapter = new ModelAdapter(this, getActivity(), getNavDoc());
                break;
        }
        // Needed for onPoppedFromBackStack to be called when the filter screen is popped.
        registerBackStackListener();
    }

    @Override
    public void setNavMenu() {
        // if a previous search was made then kill listener.
        clearQueryTextListener();

        Menu menu = inflateMenu(R.menu.list_nav_options);
        // The filter item also needs the document id, because the id names the stored filters
        // document "<id>-filter".
        boolean filterMenuItemRequired = getNavDoc() != null && getNavDoc().getFilterSettings() != null && getNavDoc().getId() != null;
        boolean searchMenuItemRequired = getNavDoc() != null && getNavDoc().isSearchable();

        final MenuItem filtersMenuItem = menu.findItem(R.id.menu_filtering_trigger);
        searchItem = menu.findItem(R.id.menu_search);

        if (!filterMenuItemRequired) {
            filtersMenuItem.setVisible(false);
        }

        if (!searchMenuItemRequired) {
            searchItem.setVisible(false);
        }

        if (filterMenuItemRequired) {
            if (filtersMenuItem == null) {
                return; // Nothing to do.
            }

            // The filter item's action view holds the switch that serves as the filter button.
            mFiltersSwitchView = (SwitchCompat) MenuItemCompat.getActionView(filtersMenuItem).findViewById(R.id.switchForActionBar);
            // When the menu is rebuilt after the document has loaded, the switch shows whether any
            // filter is selected.
            if (mFiltersDocument != null) {
                mFiltersSwitchView.setChecked(mFiltersDocument.hasSelectedFilters());
            }

            mFiltersSwitchView.setText(getTrHelper().find("filters.title"));

            mFiltersSwitchView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Acts only on finger lift. Returning false below leaves the touch unconsumed,
                    // so the switch still handles it itself.
                    if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_UP) {
                        mCheckFiltersDocTask = new SimpleTask() {

                            @Override
                            protected void doInBackground()
                                    throws Exception {
                                // wait until the filters document has been loaded
                                while (mFiltersDocument == null) {
                                    // Polls once a second in the background until
                                    // loadAndBuildFiltersChoices sets the document; onStop cancels
                                    // this wait.
                                    Thread.sleep(TimeUnit.SECONDS.toMillis(1), 0);
                                }
                            }

                            @Override
                            protected void onSuccess() {
                                mCheckFiltersDocTask = null;

                                String navDocId = getNavDoc().getId();
                                FilterFragment filterFragment = FilterFragment.newInstance(navDocId, mFiltersDocument);
                                // The fragment tag uses the same "<id>-filter" form as the filters
                                // document id.
                                FragmentHelper.addTopFragment(filterFragment, navDocId + "-filter", false, getActivity(), ListNavFragment.this);

                            }

                            @Override
                            protected void onError(Throwable t) {
                                Toast.makeText(PrireRoApplication.getInstance().getApplicationContext(),
                                        "Unable to display filter try again or contact PrireRo",
                                        Toast.LENGTH_SHORT).show();
                                mCheckFiltersDocTask = null;
                            }
                        };
                        mCheckFiltersDocTask.execute();
                    }

                    return false;
                }
            });
        }

        if (searchMenuItemRequired && searchItem != null) {
            // If list view is created then setup search.
                /*
                    How search view is implemented.

                    If you are using the search widget in the app bar (via the item using the
                    actionViewClass or actionLayout attributes), you can now be alerted when the MenuItem is collapsed by
                    using the same interfaces but now calling the static methods on MenuItemCompat. For example,
                    to listen for collapses and expands on an item, use MenuItemCompat.setOnActionExpandListener().
                 */
            searchItem.setTitle(getTrHelper().find("general.search"));
            // Collapsing the search action view resets the search in the list view; expanding is
            // always allowed.
            MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    if (mView != null) {
                        mView.resetSearch();
                    }
                    return true;  // Return true to collapse action view
                }

                @Override
                public boolean onMenuItemActionExpand(MenuItem menuItem) {

                    return true; // true to expand action view
                }
            });

            SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String query) {
                    if (mView != null) {
                        mView.onSearch(query);

                    }
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Text is forwarded when the new text is non-empty, or when an earlier search
                    // is still active. For example, after searching "ab", deleting to "" still
                    // calls onSearch("") and restores all rows, while an empty change with no
                    // earlier search does nothing.
                    if (mView != null && (!Strings.isNullOrEmpty(newText) || !Strings.isNullOrEmpty(mView.getSearchedText()))) {
                        mView.onSearch(newText);
                    }
                    return true;
                }
            });
        }
    }

    @Override
    public void onDestroyOptionsMenu() {
        // ON destroy of options menu remove
        clearQueryTextListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflateFragmentView(inflater, container, R.layout.fragment_list_nav);
        // A new view wrapper is made each time the view is created; the adapter from onCreate is
        // reused.
        mView = new ListFragmentView(ListNavFragment.this, getNavDoc(), view);

        mView.setAdapter(mAdapter);

        //Load Source if needed
        if (mAdapter.getCount() == 0) {
            mView.showSpinner();
            mView.setSearchTemplate(getNavDoc().getSearchTemplate());
            SourceLoader sourceLoader = getNavDoc().getSourceLoader();
            sourceLoader.loadSource(new SourceConsumer() {
                @Override
                public void onSourceLoaded(List<Map<String, Object>> sourceData) {

                    if (mView != null) {
                        // mView can be null here if the view was destroyed while the source
                        // loaded.
                        mView.setSearchTemplate(getNavDoc().getSearchTemplate());
                    }

                    // Row fields are precalculated off the main thread into row-info/data pairs.
                    // This first load passes firstLoading as true, so filters are applied only if
                    // some are selected.
                    new PreCalculateFields(getNavDoc(), sourceData) {
                        @Override
                        protected void onSuccess(List<Pair<? extends BaseRowInflater.BaseRowInfo, Map<String, Object>>> itemsData) {
                            displayListSourceItems(itemsData, true);
                            mView.hideSpinner();
                        }
                    }.execute();

                }
            });

        }

        // clear all selected filters when the remove filters button is clicked
        mView.setOnRemoveFiltersButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the filters document is loaded again there is nothing to clear.
                if (mFiltersDocument == null) {
                    return;
                }
                // clear the view for loading.
                mFiltersDocument.clearSelectedFilters();
                mView.hideNoDataPlaceholder();
                mFiltersSwitchView.setChecked(false);
                new SimpleTask() {
                    @Override
                    protected void doInBackground() throws IOException {
                        PrireRoDatabase settingsDb = mApp.getActiveEvent().getEventSettingsDb();
                        settingsDb.update(mFiltersDocument);
                    }

                    @Override
                    protected void onError(Throwable t) {
                        super.onError(t);
                        // Code 1600 with the generic operation-failed message.
                        ErrorUiNotifier.showDialog(1600, "general.operation_failed");
                    }

                    @Override
                    protected void onSuccess() {
                        mView.filter(mFiltersDocument);
                    }
                }.execute();
            }
        });

        return mView.getView();
    }

    @Override
    protected void onPoppedFromBackStack() {
        // While this is null, a touch on the switch waits. The rebuild passes firstLoading as
        // false, so the list is filtered again even with no selection, which picks up choices
        // cleared on the filter screen.
        mFiltersDocument = null;
        loadAndBuildFiltersChoices(false);
    }

    @Override
    public void onStop() {
        if (mCheckFiltersDocTask != null) {
            // Cancels the pending wait for the filters document, if one is running.
            mCheckFiltersDocTask.cancel(true);
        }
        super.onStop();
    }

    @Override
    protected void onReloadTriggered() {
        // reload source data
        getNavDoc().getSourceLoader().loadSource(new SourceConsumer() {
            @Override
            public void onSourceLoaded(List<Map<String, Object>> sourceData) {
                new PreCalculateFields(getNavDoc(), sourceData) {
                    @Override
                    protected void onSuccess(List<Pair<? extends BaseRowInflater.BaseRowInfo, Map<String, Object>>> itemsData) {
                        displayListSourceItems(itemsData, false);
                    }
                }.execute();
            }
        });
    }

    @Override
    public void onFilteringFinished(FilterResult filterResult) {
        // Only NOTHING_MATCH_FILTERS changes the view; any other result leaves it as it is.
        if(filterResult == FilterResult.NOTHING_MATCH_FILTERS){
            mView.showNothingMatchPlaceholder();
        }
    }


    /**
     * Called before a new menu is built and when the menu is destroyed. It detaches the old
     * SearchView's listener and forgets the item, so it does nothing on a second call.
     */
    private void clearQueryTextListener() {
        if (searchItem != null) {
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
            searchView.setOnQueryTextListener(null);
            searchItem = null;
        }
    }

    /**
     * An empty list shows the nothing-found placeholder, and any other list hides the
     * placeholders. The adapter's rows are then replaced.
     */
    protected void displayListSourceItems(List<Pair<? extends BaseRowInflater.BaseRowInfo, Map<String, Object>>> itemsData, boolean firstLoading) {
        if (itemsData.isEmpty()) {
            mView.showNothingFoundPlaceholder();
        } else {
            mView.hideNoDataPlaceholder();
        }

        mAdapter.clear();
        mAdapter.addAll(itemsData);
        // Must come after addAll, because renderedFilters reads filter choices from the adapter's
        // original values.
        loadAndBuildFiltersChoices(firstLoading);
        mAdapter.notifyDataSetChanged();
        // if the search field is not empty from a previous search then refilter.
        if (!Strings.isNullOrEmpty(mView.getSearchedText())) {
            mView.onSearch(mView.getSearchedText());
        }
    }

    /**
     * Runs only when the document has an id and filter settings. It loads "<id>-filter" from the
     * event settings database, or creates and saves a new one, and then checks the stored
     * available filters against choices rendered from the current rows.
     */
    private void loadAndBuildFiltersChoices(final boolean firstLoading) {
        if (getNavDoc().getId() != null && getNavDoc().getFilterSettings() != null) {
            new AsyncTask<Void, Void, FiltersDocument>() {

                @Override
                protected FiltersDocument doInBackground(Void... none)
                        throws IOException {
                    PrireRoDatabase settingsDb = mApp.getActiveEvent().getEventSettingsDb();
                    String filterDocId = getNavDoc().getId() + "-filter";
                    ArrayList<Filter> currentRenderedFilters = renderedFilters(getNavDoc().getFilterSettings());
                    FiltersDocument filtersDocument;

                    try {
                        filtersDocument = settingsDb.get(FiltersDocument.class, filterDocId);
                        // If the rendered filters differ, for example because a new value appeared
                        // in the data, the available filters are replaced and the saved selection
                        // is dropped.
                        if (!currentRenderedFilters.equals(filtersDocument.getAvailableFilters())) {
                            filtersDocument.setAvailableFilters(currentRenderedFilters);
                            filtersDocument.setSelectedFilterChoices(null);
                        }
                    } catch (IOException e) { // Could not load the document, create a new one.
                        PrireRoLog.w(TAG, "Unable to load filter for doc: " + getNavDoc().getId());
                        filtersDocument = new FiltersDocument();
                        filtersDocument.setId(filterDocId);
                        filtersDocument.setAvailableFilters(currentRenderedFilters);
                        settingsDb.create(filtersDocument);
                    }
                    return filtersDocument;
                }

                @Override
                protected void onError(Throwable t) {
                    PrireRoLog.e(TAG, "Error at loading filter for doc: " + getNavDoc().getId(), t);
                    // An empty document still ends the switch's wait, so the filter screen can
                    // open after a load failure.
                    mFiltersDocument = new FiltersDocument();
                }

                @Override
                protected void onSuccess(FiltersDocument filtersDocument) {
                    // Without the switch, the filter menu item is absent, so the result is not
                    // stored.
                    if (mFiltersSwitchView != null) {
                        mFiltersDocument = filtersDocument;
                        mFiltersSwitchView.setChecked(mFiltersDocument.hasSelectedFilters());
                        // On the first load the list is filtered only if some filter is selected.
                        // On later loads it is always filtered. For example, firstLoading true
                        // with no selection does nothing, while firstLoading false with no
                        // selection calls filter with an empty selection and shows all rows.
                        if ((!firstLoading || mFiltersDocument.hasSelectedFilters()) && mView != null) {
                            if (mFiltersDocument.hasSelectedFilters()) {
                                mView.displayShortToast(getTrHelper().find("filters.applying_filters"));
                            }
                            mView.filter(mFiltersDocument);
                        }
                    }

                }
            }.execute();
        }
    }

    /**
     * Builds one Filter per settings entry that is not a reset entry. Each title is rendered from
     * its template with empty values. Choices are either the predefined values or the distinct
     * values found across all adapter rows.
     */
    private ArrayList<Filter> renderedFilters(List<FilterSettings> filtersSettings) {
        final ArrayList<Filter> renderedFilters = new ArrayList<Filter>(filtersSettings.size());
        for (FilterSettings filter : filtersSettings) {
            if (filter.isReset()) {
                continue;
            }
            Filter renderedFilter = new Filter();
            renderedFilter.setTitle(MustacheHelper.execute(filter.getTitleTemplate(), new RenderValues()));

            ArrayList<String> uniqueChoiceNames = new ArrayList<String>();
            if (filter.getPredefinedValues().isEmpty()) {
                for (Pair<? extends BaseRowInflater.BaseRowInfo, Map<String, Object>> rowData : mAdapter.getOriginalValues()) {
                    List<String> renderedFilterChoices = filter.getRenderedFilterChoiceValuesForRow(rowData.second);
                    // Removing the known names first keeps the list free of values already added
                    // from earlier rows. For example, row one giving [a, b] and row two giving [b,
                    // c] adds only c, which yields [a, b, c].
                    renderedFilterChoices.removeAll(uniqueChoiceNames);
                    uniqueChoiceNames.addAll(renderedFilterChoices);
                }
            } else {
                uniqueChoiceNames.addAll(filter.getPredefinedValues());
            }
            // Sorting without regard to case makes the choice order independent of row order,
            // which keeps the equals check in loadAndBuildFiltersChoices stable.
            Collections.sort(uniqueChoiceNames, String.CASE_INSENSITIVE_ORDER);
            renderedFilter.setChoicesName(uniqueChoiceNames);

            renderedFilters.add(renderedFilter);
        }
        return renderedFilters;
    }
}
