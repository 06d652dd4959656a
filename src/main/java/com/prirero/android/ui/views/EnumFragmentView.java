package com.prirero.android.ui.views;

public class EnumFragmentView {
}
