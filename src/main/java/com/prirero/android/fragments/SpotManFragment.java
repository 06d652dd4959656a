/*
 * Builds the active event's nav drawer by inflating its layout and handing the view to
 * SpotManFragmentView, whose root becomes the fragment's view.
 */
package com.prirero.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prirero.android.R;
import com.prirero.android.ui.views.SpotManFragmentView;

/**
 * The nav drawer of the active event, tagged "spotman": it lists the event's navs.
 */
public class SpotManFragment extends CoreFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new SpotManFragmentView(this, inflateFragmentView(inflater, container, R.layout.fragment_spotman)).getView();
    }

    @Override
    public void setNavMenu() {
    }
}
