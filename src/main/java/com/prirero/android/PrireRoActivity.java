package com.prirero.android;

import android.support.v7.app.AppCompatActivity;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * The launcher activity: it hosts the nav drawer, the sliding panes and the action bar that the
 * fragments and functions drive.
 */
public class PrireRoActivity extends AppCompatActivity {

    public boolean isNavDrawerOpen() {
        throw new UnsupportedOperationException("gap");
    }

    public void closeNavDrawer() {
        throw new UnsupportedOperationException("gap");
    }

    public void hideBackButton() {
        throw new UnsupportedOperationException("gap");
    }

    public void showBackButton() {
        throw new UnsupportedOperationException("gap");
    }

    public void openSlidingPanes() {
        throw new UnsupportedOperationException("gap");
    }

    public void showHideSlidingPanels(boolean show) {
        throw new UnsupportedOperationException("gap");
    }

    public void themeActionBar() {
        throw new UnsupportedOperationException("gap");
    }

    public void themeActionBar(JsonNode navTheme) {
        throw new UnsupportedOperationException("gap");
    }
}
