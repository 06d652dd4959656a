/*
 * Shows the filters as an expandable list, with every group expanded when the adapter is set, plus
 * a loading spinner the fragment shows and hides. Click handling and checked ids are passed
 * straight to the ExpandableListView.
 */
package com.prirero.android.ui.views;

import android.view.View;
import android.widget.ExpandableListView;

import com.prirero.android.R;
import com.prirero.android.fragments.FilterFragment;
import com.prirero.android.ui.elements.FilterExpandableAdapter;

/**
 * View of the filters screen: an expandable list of filters and their choices, all expanded.
 */
public class FilterFragmentView extends CoreFragmentView {

    private final ExpandableListView mListView;
    private final View mSpinner;

    public FilterFragmentView(FilterFragment fragment, View view) {
        super(view);
        mListView = (ExpandableListView) view.findViewById(R.id.list);
        mSpinner = view.findViewById(R.id.loading_spinner);
    }

    public void setAdapter(FilterExpandableAdapter adapter) {
        mListView.setAdapter(adapter);
        // Expanding every group here means an adapter set only through setAdapter never starts
        // collapsed.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            mListView.expandGroup(i);
        }
    }

    public void setOnChildClickListener(ExpandableListView.OnChildClickListener listener) {
        mListView.setOnChildClickListener(listener);
    }

    public void setOnGroupClickListener(ExpandableListView.OnGroupClickListener listener) {
        mListView.setOnGroupClickListener(listener);
    }

    public long[] getCheckedItemIds() {
        // The list returns checked ids only when it has a choice mode and its adapter has stable
        // ids; otherwise the array is empty.
        return mListView.getCheckedItemIds();
    }

    public void showSpinner() {
        mSpinner.setVisibility(View.VISIBLE);
    }

    public void hideSpinner() {
        mSpinner.setVisibility(View.GONE);
    }
}
