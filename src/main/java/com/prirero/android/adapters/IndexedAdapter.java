package com.prirero.android.adapters;

import android.app.Activity;

import com.prirero.android.models.NavDocument;

/**
 * Model adapter whose rows are grouped under sticky index headers (e.g. first letters).
 */
public class IndexedAdapter extends ModelAdapter {

    public IndexedAdapter(FilteringFinishedListener filteringFinishedListener, Activity activity, NavDocument navDoc) {
        super(filteringFinishedListener, activity, navDoc);
    }
}
