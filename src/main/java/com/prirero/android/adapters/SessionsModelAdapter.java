/*
 * Shows one day's sessions as an expandable list built from a flat list of rows. show splits the
 * given rows into groups and children: a row becomes a child when its "parent_id" equals the "_id"
 * of another row in the same list, and becomes a group otherwise. The constructor shows every row.
 * The ModelFilter reuses the adapter's search and filter rules, reads mOriginalValues, and
 * publishes its matches through show, so the grouping is rebuilt after each pass. Group and child
 * ids are their positions, so they change whenever show rebuilds the lists.
 */
package com.prirero.android.adapters;

import android.app.Activity;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filterable;

import com.prirero.android.fragments.SessionsNavFragment;
import com.prirero.android.models.NavDocument;
import com.prirero.android.ui.inflaters.BaseRowInflater;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Expandable adapter of one day's sessions: each group is a session row, its children the rows
 * whose "parent_id" is its "_id". Its filter shows the matching rows.
 */
public class SessionsModelAdapter extends BaseExpandableListAdapter implements Filterable {

    protected final FilteringFinishedListener mFilteringFinishedListener;
    protected final Activity mActivity;
    protected final NavDocument mNavDoc;
    /**
     * Holds the caller's list itself, so later changes to that list reach the next filter pass
     * without being copied.
     */
    protected final List<Pair<? extends BaseRowInflater.BaseRowInfo, Map<String, Object>>> mOriginalValues;
    /**
     * Groups keep the order of the rows given to show.
     */
    private final List<Pair<? extends BaseRowInflater.BaseRowInfo, Map<String, Object>>> mGroups =
            new ArrayList<Pair<? extends BaseRowInflater.BaseRowInfo, Map<String, Object>>>();
    /**
     * Children are keyed by their parent's "_id" value and kept in input order.
     */
    private final Map<Object, List<Pair<? extends BaseRowInflater.BaseRowInfo, Map<String, Object>>>> mChildren =
            new HashMap<Object, List<Pair<? extends BaseRowInflater.BaseRowInfo, Map<String, Object>>>>();
    private final ModelAdapter.ModelFilter mFilter;

    public SessionsModelAdapter(FilteringFinishedListener filteringFinishedListener, Activity activity, NavDocument navDoc,
                                List<Pair<? extends BaseRowInflater.BaseRowInfo, Map<String, Object>>> sessionsData) {
        mFilteringFinishedListener = filteringFinishedListener;
        mActivity = activity;
        mNavDoc = navDoc;
        mOriginalValues = sessionsData;
        mFilter = new ModelAdapter.ModelFilter(navDoc, filteringFinishedListener) {
            @Override
            protected List<Pair<? extends BaseRowInflater.BaseRowInfo, Map<String, Object>>> getRows() {
                return mOriginalValues;
            }

            @Override
            protected void publish(List<Pair<? extends BaseRowInflater.BaseRowInfo, Map<String, Object>>> rows) {
                show(rows);
            }
        };
        // Shows all rows at once, before any filter has run.
        show(sessionsData);
    }

    @Override
    public int getGroupCount() {
        return mGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return getChildren(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroups.get(groupPosition);
    }

    @Override
    public Pair<? extends BaseRowInflater.BaseRowInfo, Map<String, Object>> getChild(int groupPosition, int childPosition) {
        return getChildren(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions serve as ids, which is why hasStableIds returns false.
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
        return BaseRowInflater.inflate(mGroups.get(groupPosition).first, convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return BaseRowInflater.inflate(getChild(groupPosition, childPosition).first, convertView, parent);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public ModelAdapter.ModelFilter getFilter() {
        return mFilter;
    }

    /**
     * The nav document's group mappings for the session type of one group row.
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getRenderMappings(Map<String, Object> data) {
        // The key is the session type as a string; the result is null when the nav has no mapping
        // for that type.
        SessionsNavFragment.SessionType type = SessionsNavFragment.SessionType.fromSingleSessionData(data);
        return (Map<String, Object>) mNavDoc.getGroupMappings().get(String.valueOf(type));
    }

    private List<Pair<? extends BaseRowInflater.BaseRowInfo, Map<String, Object>>> getChildren(int groupPosition) {
        List<Pair<? extends BaseRowInflater.BaseRowInfo, Map<String, Object>>> children =
                mChildren.get(mGroups.get(groupPosition).second.get("_id"));
        // A group without children gets an empty list, so its child count is 0.
        return children != null ? children : Collections.<Pair<? extends BaseRowInflater.BaseRowInfo, Map<String, Object>>>emptyList();
    }

    /**
     * A row whose "parent_id" names a shown row is that row's child, any other row is a group.
     */
    private void show(List<Pair<? extends BaseRowInflater.BaseRowInfo, Map<String, Object>>> rows) {
        mGroups.clear();
        mChildren.clear();
        // Collecting all ids first lets a child listed before its parent still attach to that
        // parent.
        Set<Object> ids = new HashSet<Object>();
        for (Pair<? extends BaseRowInflater.BaseRowInfo, Map<String, Object>> row : rows) {
            ids.add(row.second.get("_id"));
        }
        for (Pair<? extends BaseRowInflater.BaseRowInfo, Map<String, Object>> row : rows) {
            Object parent = row.second.get("parent_id");
            // A row whose parent is absent from the shown rows becomes a group. For example, when
            // a filter hides session S, its child C, with "parent_id" S, is listed as a group of
            // its own.
            if (parent != null && ids.contains(parent)) {
                if (!mChildren.containsKey(parent)) {
                    mChildren.put(parent, new ArrayList<Pair<? extends BaseRowInflater.BaseRowInfo, Map<String, Object>>>());
                }
                mChildren.get(parent).add(row);
            } else {
                mGroups.add(row);
            }
        }
        // Notifies only after both the groups and the children are rebuilt.
        notifyDataSetChanged();
    }
}
