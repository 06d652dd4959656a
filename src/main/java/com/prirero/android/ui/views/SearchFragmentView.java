/*
 * Search nav view: its holder wraps the list and the spinner, setupViews wires row clicks, then
 * the title, then the theme, and the fragment supplies the adapter through setAdapter. A clicked
 * row's value map becomes RenderValues for the fragment's executeEvents.
 */
package com.prirero.android.ui.views;

import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prirero.android.R;
import com.prirero.android.adapters.ModelAdapter;
import com.prirero.android.fragments.SearchNavFragment;
import com.prirero.android.models.NavDocument;
import com.prirero.android.ui.inflaters.BaseRowInflater;
import com.prirero.android.utils.RenderValues;

import java.util.Map;

/**
 * View of a search nav: the rows found, with a spinner while searching; a click on a row runs the
 * nav document's events with the row's values.
 */
public class SearchFragmentView extends NavFragmentView<SearchNavFragment> {

    private final SearchViewHolder mHolder;

    public SearchFragmentView(SearchNavFragment fragment, NavDocument navDoc, View view) {
        super(fragment, navDoc, view);
        // Assigned after super(), so getViewHolder() returns null until this line has run.
        mHolder = new SearchViewHolder(view);
    }

    @Override
    public SearchViewHolder getViewHolder() {
        return mHolder;
    }

    @Override
    public void setupViews() {
        mHolder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's items must be pairs of row info and a value map; any other item
                // type fails this cast on click.
                Pair<? extends BaseRowInflater.BaseRowInfo, Map<String, Object>> item =
                        (Pair<? extends BaseRowInflater.BaseRowInfo, Map<String, Object>>) parent.getItemAtPosition(position);
                // RenderValues starts from the activated person extension mappings and then copies
                // the row map over them, so a row key with the same name wins.
                getNavFragment().executeEvents(new RenderValues(item.second));
            }
        });
        setupToolBar();
        themeViews();
    }

    public void setAdapter(ModelAdapter adapter) {
        mHolder.listView.setAdapter(adapter);
    }

    public static class SearchViewHolder extends NavFragmentViewHolder {

        private final ListView listView;

        public SearchViewHolder(View view) {
            super(view);
            listView = (ListView) view.findViewById(R.id.list);
        }

        /**
         * The search spinner, or null when the layout has none.
         */
        public View getSpinner() {
            return loadingSpinner;
        }
    }
}
