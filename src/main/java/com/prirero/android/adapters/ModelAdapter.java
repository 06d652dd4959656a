package com.prirero.android.adapters;

import android.app.Activity;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.prirero.android.models.FiltersDocument;
import com.prirero.android.models.NavDocument;
import com.prirero.android.ui.inflaters.BaseRowInflater;

import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * List adapter of the nav list rows: each item pairs a row's precalculated info with its values.
 */
public class ModelAdapter extends ArrayAdapter<Pair<? extends BaseRowInflater.BaseRowInfo, Map<String, Object>>>
        implements StickyListHeadersAdapter {

    protected final FilteringFinishedListener mFilteringFinishedListener;
    protected final NavDocument mNavDoc;

    public ModelAdapter(Activity activity, NavDocument navDoc) {
        this(null, activity, navDoc);
    }

    public ModelAdapter(FilteringFinishedListener filteringFinishedListener, Activity activity, NavDocument navDoc) {
        super(activity, 0);
        mFilteringFinishedListener = filteringFinishedListener;
        mNavDoc = navDoc;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        throw new UnsupportedOperationException("gap");
    }

    @Override
    public long getHeaderId(int position) {
        throw new UnsupportedOperationException("gap");
    }

    @Override
    public ModelFilter getFilter() {
        throw new UnsupportedOperationException("gap");
    }

    /**
     * All rows, whatever the current search and filters hide.
     */
    public List<Pair<? extends BaseRowInflater.BaseRowInfo, Map<String, Object>>> getOriginalValues() {
        throw new UnsupportedOperationException("gap");
    }

    public void resetSearch() {
        throw new UnsupportedOperationException("gap");
    }

    /**
     * Filters rows by the search text (matched against the rendered search template) and by the
     * selected filters.
     */
    public static class ModelFilter extends Filter {

        public void setSearchTemplate(String searchTemplate) {
            throw new UnsupportedOperationException("gap");
        }

        public void setSearchText(String searchText) {
            throw new UnsupportedOperationException("gap");
        }

        public void setSelectedFilters(FiltersDocument selectedFilters) {
            throw new UnsupportedOperationException("gap");
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            throw new UnsupportedOperationException("gap");
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            throw new UnsupportedOperationException("gap");
        }
    }
}
