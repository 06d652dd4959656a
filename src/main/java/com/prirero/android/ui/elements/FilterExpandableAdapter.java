/*
 * Backs an expandable list where each group is a filter and each child is one of its choice names,
 * shown with a checkbox. Checked state is kept per group as lists of choice names, ordered like
 * the filters, and is seeded from a prior selection object. setClicked and clear change that state
 * and refresh the views; getCheckedPositions hands the whole structure back.
 */
package com.prirero.android.ui.elements;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.prirero.android.models.Filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Expandable list of filters: one group per filter, one checkable child per choice. The checked
 * choices are, per filter, the list of the checked choice names.
 */
public class FilterExpandableAdapter extends BaseExpandableListAdapter {

    private final Context mContext;
    private final List<Filter> mFilters;
    /**
     * One list per filter, index-aligned with mFilters. It holds names, not positions, so a choice
     * stays checked only while its name is still present.
     */
    private final ArrayList<ArrayList<String>> mChecked = new ArrayList<ArrayList<String>>();

    @SuppressWarnings("unchecked")
    public FilterExpandableAdapter(Context context, List<Filter> filters, Object selectedFilterChoices) {
        mContext = context;
        // A null filter list becomes empty, which gives zero groups.
        mFilters = filters != null ? filters : Collections.<Filter>emptyList();
        // Anything that is not a List, null included, counts as no prior selection.
        List<?> selected = selectedFilterChoices instanceof List ? (List<?>) selectedFilterChoices : Collections.emptyList();
        for (int i = 0; i < mFilters.size(); i++) {
            ArrayList<String> checked = new ArrayList<String>();
            // Groups beyond the selection's length, or whose entry is not a list, start unchecked.
            // For example, three filters with a selection [["A"]] give [["A"], [], []]. The
            // elements are copied under an unchecked cast.
            if (i < selected.size() && selected.get(i) instanceof List) {
                checked.addAll((List<String>) selected.get(i));
            }
            mChecked.add(checked);
        }
    }

    /**
     * The checked choices, in the form FiltersDocument.setSelectedFilterChoices stores.
     */
    public Object getCheckedPositions() {
        // Returns the live lists, so later clicks change what the caller holds.
        return mChecked;
    }

    /**
     * Unchecks every choice.
     */
    public void clear() {
        for (List<String> checked : mChecked) {
            checked.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Toggles the choice at the given position.
     */
    public void setClicked(int groupPosition, int childPosition) {
        String choice = getChild(groupPosition, childPosition);
        // remove returns false when the name was not checked, and then the name is added, so one
        // call toggles. Choices with equal names share their checked state.
        if (!mChecked.get(groupPosition).remove(choice)) {
            mChecked.get(groupPosition).add(choice);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return mFilters.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mFilters.get(groupPosition).getChoicesName().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mFilters.get(groupPosition);
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        return mFilters.get(groupPosition).getChoicesName().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The ids are plain positions, which matches hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(mContext)
                .inflate(android.R.layout.simple_expandable_list_item_1, parent, false));
        view.setText(mFilters.get(groupPosition).getTitle());
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        // Reuses convertView when one is given, on the assumption that it was inflated from the
        // same layout.
        CheckedTextView view = (CheckedTextView) (convertView != null ? convertView : LayoutInflater.from(mContext)
                .inflate(android.R.layout.simple_list_item_multiple_choice, parent, false));
        view.setText(getChild(groupPosition, childPosition));
        // The checked state is set on every bind, since a recycled view keeps the state of its
        // previous row.
        view.setChecked(mChecked.get(groupPosition).contains(getChild(groupPosition, childPosition)));
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
