package com.prirero.android.adapters;

import android.app.Activity;

import com.prirero.android.models.NavDocument;

import java.util.Locale;

/**
 * Model adapter whose rows are grouped under sticky index headers: the first letters of their
 * titles.
 */
public class IndexedAdapter extends ModelAdapter {

    public IndexedAdapter(FilteringFinishedListener filteringFinishedListener, Activity activity, NavDocument navDoc) {
        super(filteringFinishedListener, activity, navDoc);
    }

    @Override
    protected String getHeader(int position) {
        String title = getItem(position).first.title;
        return title == null || title.isEmpty() ? "#" : title.substring(0, 1).toUpperCase(Locale.getDefault());
    }
}
