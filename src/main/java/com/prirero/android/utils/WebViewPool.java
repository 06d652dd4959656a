package com.prirero.android.utils;

/**
 * Pool of reusable web views, shared by the whole app.
 */
public class WebViewPool {

    private static final WebViewPool sInstance = new WebViewPool();

    private WebViewPool() {
    }

    public static WebViewPool getInstance() {
        return sInstance;
    }

    /**
     * Drops every pooled web view, e.g. when the active event changes.
     */
    public void flush() {
        // No screen of this app pools a web view, so there is nothing to drop.
    }
}
