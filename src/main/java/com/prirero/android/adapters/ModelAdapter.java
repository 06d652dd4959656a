/*
 * Adapts nav list rows for a sticky-header list while keeping two lists: mOriginalValues with
 * every row, and the ArrayAdapter's own list with the rows currently shown. clear and addAll
 * change both lists. The ModelFilter reads all rows through getRows and writes matches back
 * through publish, which calls the superclass methods so mOriginalValues stays intact. Search
 * text, template and selected filters are set on the filter first; filter() then runs
 * performFiltering on the Filter's worker thread and publishResults on the main thread. Subclasses
 * supply getHeader; rows whose header strings are equal share a header id and therefore one sticky
 * header.
 */
package com.prirero.android.adapters;

import android.app.Activity;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.models.FilterSettings;
import com.prirero.android.models.FiltersDocument;
import com.prirero.android.models.NavDocument;
import com.prirero.android.ui.inflaters.BaseRowInflater;
import com.prirero.android.utils.RenderValues;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * List adapter of the nav list rows: each item pairs a row's precalculated info with its values.
 * clear/addAll change all rows; the filter shows the rows that match the search and filters.
 */
public class ModelAdapter extends ArrayAdapter<Pair<? extends BaseRowInflater.BaseRowInfo, Map<String, Object>>>
        implements StickyListHeadersAdapter {

    /**
     * The same listener is also handed to the filter, which is the object that calls it.
     */
    protected final FilteringFinishedListener mFilteringFinishedListener;
    protected final NavDocument mNavDoc;
    /**
     * Replaced by a new list in clear rather than emptied, and read by the filter through getRows.
     */
    private List<Pair<? extends BaseRowInflater.BaseRowInfo, Map<String, Object>>> mOriginalValues =
            new ArrayList<Pair<? extends BaseRowInflater.BaseRowInfo, Map<String, Object>>>();
    private final ModelFilter mFilter;

    public ModelAdapter(Activity activity, NavDocument navDoc) {
        this(null, activity, navDoc);
    }

    public ModelAdapter(FilteringFinishedListener filteringFinishedListener, Activity activity, NavDocument navDoc) {
        // No layout resource is given because getView inflates every row through BaseRowInflater.
        super(activity, 0);
        mFilteringFinishedListener = filteringFinishedListener;
        mNavDoc = navDoc;
        mFilter = new ModelFilter(navDoc, filteringFinishedListener) {
            @Override
            protected List<Pair<? extends BaseRowInflater.BaseRowInfo, Map<String, Object>>> getRows() {
                return mOriginalValues;
            }

            @Override
            protected void publish(List<Pair<? extends BaseRowInflater.BaseRowInfo, Map<String, Object>>> rows) {
                // Calls the superclass methods directly so publishing filtered rows neither clears
                // nor duplicates mOriginalValues.
                ModelAdapter.super.clear();
                ModelAdapter.super.addAll(rows);
            }
        };
    }

    @Override
    public void clear() {
        mOriginalValues = new ArrayList<Pair<? extends BaseRowInflater.BaseRowInfo, Map<String, Object>>>();
        super.clear();
    }

    @Override
    public void addAll(Collection<? extends Pair<? extends BaseRowInflater.BaseRowInfo, Map<String, Object>>> rows) {
        // New rows appear at once, even while a search is active, until the next filter pass
        // filters them.
        mOriginalValues.addAll(rows);
        super.addAll(rows);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only the precalculated info is used to build the view; the values map is not used here.
        return BaseRowInflater.inflate(getItem(position).first, convertView, parent);
    }

    /**
     * The header of the row at the position; null: no header.
     */
    protected String getHeader(int position) {
        return null;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        String header = getHeader(position);
        if (header == null) {
            // A zero-size plain view stands in for rows that have no header.
            return new View(getContext());
        }
        // A recycled view is reused only when it is a TextView, because a headerless row may have
        // left a plain View.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
        view.setBackgroundColor(0xFFEEEEEE);
        view.setPadding(24, 8, 24, 8);
        view.setText(header);
        return view;
    }

    @Override
    public long getHeaderId(int position) {
        String header = getHeader(position);
        // Rows whose header strings are equal get equal ids and are grouped under one sticky
        // header; for example, rows with the header "A" all get 65, and headerless rows get 0.
        return header == null ? 0 : header.hashCode();
    }

    @Override
    public ModelFilter getFilter() {
        return mFilter;
    }

    /**
     * All rows, whatever the current search and filters hide.
     */
    public List<Pair<? extends BaseRowInflater.BaseRowInfo, Map<String, Object>>> getOriginalValues() {
        return mOriginalValues;
    }

    public void resetSearch() {
        // Clears only the search text; the selected filters still apply in the pass started here.
        mFilter.setSearchText(null);
        mFilter.filter(null);
    }

    /**
     * Filters rows by the search text (matched against the rendered search template, else the row
     * title) and by the selected filters (per filter, a row's values must meet the choices).
     */
    public abstract static class ModelFilter extends Filter {

        private final NavDocument mNavDoc;
        private final FilteringFinishedListener mListener;
        /**
         * The setters run on the caller's thread while performFiltering reads these fields on the
         * Filter's worker thread, hence volatile.
         */
        private volatile String mSearchTemplate;
        private volatile String mSearchText;
        private volatile FiltersDocument mSelectedFilters;

        protected ModelFilter(NavDocument navDoc, FilteringFinishedListener listener) {
            mNavDoc = navDoc;
            mListener = listener;
        }

        protected abstract List<Pair<? extends BaseRowInflater.BaseRowInfo, Map<String, Object>>> getRows();

        /**
         * Shows the matching rows, on the main thread.
         */
        protected abstract void publish(List<Pair<? extends BaseRowInflater.BaseRowInfo, Map<String, Object>>> rows);

        public void setSearchTemplate(String searchTemplate) {
            mSearchTemplate = searchTemplate;
        }

        public void setSearchText(String searchText) {
            mSearchText = searchText;
        }

        public void setSelectedFilters(FiltersDocument selectedFilters) {
            mSelectedFilters = selectedFilters;
        }

        /**
         * The results' count is the number of rows that meet the filters.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A null search becomes "", which every text contains, so only the filters narrow the
            // rows.
            String search = Strings.nullToEmpty(mSearchText).toLowerCase(Locale.getDefault());
            List<Pair<? extends BaseRowInflater.BaseRowInfo, Map<String, Object>>> found =
                    new ArrayList<Pair<? extends BaseRowInflater.BaseRowInfo, Map<String, Object>>>();
            FilterResults results = new FilterResults();
            // Iterates a copy of the rows, so the list returned by getRows is not iterated
            // directly during the pass.
            for (Pair<? extends BaseRowInflater.BaseRowInfo, Map<String, Object>> row : new ArrayList<Pair<? extends BaseRowInflater.BaseRowInfo, Map<String, Object>>>(getRows())) {
                if (matchesFilters(row.second)) {
                    // Counts rows that pass the filters before the search test, so publishResults
                    // can tell which of the two left nothing.
                    results.count++;
                    // A row's search text is its rendered search template, or its title when there
                    // is no template. For example, searching "ab" keeps a row titled "Lab Tour",
                    // because "lab tour" contains "ab".
                    String text = mSearchTemplate == null ? row.first.title
                            : MustacheHelper.execute(mSearchTemplate, new RenderValues(row.second));
                    if (Strings.nullToEmpty(text).toLowerCase(Locale.getDefault()).contains(search)) {
                        found.add(row);
                    }
                }
            }
            results.values = found;
            return results;
        }

        private boolean matchesFilters(Map<String, Object> row) {
            FiltersDocument selected = mSelectedFilters;
            // With no selections, or a nav without filter settings, every row passes.
            if (selected == null || !selected.hasSelectedFilters() || mNavDoc.getFilterSettings() == null) {
                return true;
            }
            // Choices are positional: the i-th choice belongs to the i-th settings entry that is
            // not a reset entry. Reset entries are skipped without advancing i.
            List<?> choices = (List<?>) selected.getSelectedFilterChoices();
            int i = 0;
            for (FilterSettings settings : mNavDoc.getFilterSettings()) {
                if (settings.isReset()) {
                    continue;
                }
                // A settings entry with no matching choice gets null, which sets no constraint.
                Object chosen = i < choices.size() ? choices.get(i) : null;
                i++;
                // A row fails when a non-empty choice list shares no value with the row's rendered
                // values. For example, choices [x, y] against row values [y] overlap, so the row
                // passes.
                if (chosen instanceof List && !((List<?>) chosen).isEmpty()
                        && Collections.disjoint((List<?>) chosen, settings.getRenderedFilterChoiceValuesForRow(row))) {
                    return false;
                }
            }
            return true;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            List<Pair<? extends BaseRowInflater.BaseRowInfo, Map<String, Object>>> found =
                    (List<Pair<? extends BaseRowInflater.BaseRowInfo, Map<String, Object>>>) results.values;
            publish(found);
            if (mListener != null) {
                FilteringFinishedListener.FilterResult result = null;
                if (found.isEmpty()) {
                    // Null reports that rows were found. With nothing found, zero rows passing the
                    // filters while some filters are selected blames the filters; any other case
                    // blames the search.
                    result = results.count == 0 && mSelectedFilters != null && mSelectedFilters.hasSelectedFilters()
                            ? FilteringFinishedListener.FilterResult.NOTHING_MATCH_FILTERS
                            : FilteringFinishedListener.FilterResult.NOTHING_MATCH_SEARCH;
                }
                mListener.onFilteringFinished(result);
            }
        }
    }
}
