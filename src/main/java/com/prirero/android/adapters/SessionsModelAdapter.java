package com.prirero.android.adapters;

import android.app.Activity;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filterable;

import com.prirero.android.models.NavDocument;
import com.prirero.android.ui.inflaters.BaseRowInflater;

import java.util.List;
import java.util.Map;

/**
 * Expandable adapter of one day's sessions: each group is a session row, its children the rows
 * grouped under it.
 */
public class SessionsModelAdapter extends BaseExpandableListAdapter implements Filterable {

    protected final FilteringFinishedListener mFilteringFinishedListener;
    protected final Activity mActivity;
    protected final NavDocument mNavDoc;
    protected final List<Pair<? extends BaseRowInflater.BaseRowInfo, Map<String, Object>>> mOriginalValues;

    public SessionsModelAdapter(FilteringFinishedListener filteringFinishedListener, Activity activity, NavDocument navDoc,
                                List<Pair<? extends BaseRowInflater.BaseRowInfo, Map<String, Object>>> sessionsData) {
        mFilteringFinishedListener = filteringFinishedListener;
        mActivity = activity;
        mNavDoc = navDoc;
        mOriginalValues = sessionsData;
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
    public Pair<? extends BaseRowInflater.BaseRowInfo, Map<String, Object>> getChild(int groupPosition, int childPosition) {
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
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        throw new UnsupportedOperationException("gap");
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        throw new UnsupportedOperationException("gap");
    }

    @Override
    public ModelAdapter.ModelFilter getFilter() {
        throw new UnsupportedOperationException("gap");
    }

    /**
     * The nav document's group mappings rendered with one group row's values.
     */
    public Map<String, Object> getRenderMappings(Map<String, Object> data) {
        throw new UnsupportedOperationException("gap");
    }
}
