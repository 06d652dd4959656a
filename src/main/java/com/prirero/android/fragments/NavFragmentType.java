package com.prirero.android.fragments;

/**
 * Kind of nav screen a nav document opens.
 */
public enum NavFragmentType {
    LoadingNav
}
