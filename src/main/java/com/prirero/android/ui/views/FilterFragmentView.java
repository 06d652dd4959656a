package com.prirero.android.ui.views;

import android.view.View;
import android.widget.ExpandableListView;

import com.prirero.android.fragments.FilterFragment;
import com.prirero.android.ui.elements.FilterExpandableAdapter;

/**
 * View of the filters screen: an expandable list of filters and their choices.
 */
public class FilterFragmentView extends CoreFragmentView {

    public FilterFragmentView(FilterFragment fragment, View view) {
        super(view);
        throw new UnsupportedOperationException("gap");
    }

    public void setAdapter(FilterExpandableAdapter adapter) {
        throw new UnsupportedOperationException("gap");
    }

    public void setOnChildClickListener(ExpandableListView.OnChildClickListener listener) {
        throw new UnsupportedOperationException("gap");
    }

    public void setOnGroupClickListener(ExpandableListView.OnGroupClickListener listener) {
        throw new UnsupportedOperationException("gap");
    }

    public long[] getCheckedItemIds() {
        throw new UnsupportedOperationException("gap");
    }

    public void showSpinner() {
        throw new UnsupportedOperationException("gap");
    }

    public void hideSpinner() {
        throw new UnsupportedOperationException("gap");
    }
}
