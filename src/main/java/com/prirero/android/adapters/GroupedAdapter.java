package com.prirero.android.adapters;

import android.app.Activity;

import com.prirero.android.models.NavDocument;

/**
 * Model adapter whose rows are grouped under sticky section headers.
 */
public class GroupedAdapter extends ModelAdapter {

    public GroupedAdapter(FilteringFinishedListener filteringFinishedListener, Activity activity, NavDocument navDoc) {
        super(filteringFinishedListener, activity, navDoc);
    }

    @Override
    protected String getHeader(int position) {
        return getItem(position).first.header;
    }
}
