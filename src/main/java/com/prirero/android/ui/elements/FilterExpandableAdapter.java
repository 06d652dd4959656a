package com.prirero.android.ui.elements;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.prirero.android.models.Filter;

import java.util.List;

/**
 * Expandable list of filters: one group per filter, one checkable child per choice.
 */
public class FilterExpandableAdapter extends BaseExpandableListAdapter {

    public FilterExpandableAdapter(Context context, List<Filter> filters, Object selectedFilterChoices) {
        throw new UnsupportedOperationException("gap");
    }

    /**
     * The checked choices, in the form FiltersDocument.setSelectedFilterChoices stores.
     */
    public Object getCheckedPositions() {
        throw new UnsupportedOperationException("gap");
    }

    /**
     * Unchecks every choice.
     */
    public void clear() {
        throw new UnsupportedOperationException("gap");
    }

    /**
     * Toggles the choice at the given position.
     */
    public void setClicked(int groupPosition, int childPosition) {
        throw new UnsupportedOperationException("gap");
    }

    @Override
    public int getGroupCount() {
        throw new UnsupportedOperationException("gap");
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        throw new UnsupportedOperationException("gap");
    }

    @Override
    public Object getGroup(int groupPosition) {
        throw new UnsupportedOperationException("gap");
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        throw new UnsupportedOperationException("gap");
    }

    @Override
    public long getGroupId(int groupPosition) {
        throw new UnsupportedOperationException("gap");
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        throw new UnsupportedOperationException("gap");
    }

    @Override
    public boolean hasStableIds() {
        throw new UnsupportedOperationException("gap");
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        throw new UnsupportedOperationException("gap");
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        throw new UnsupportedOperationException("gap");
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        throw new UnsupportedOperationException("gap");
    }
}
