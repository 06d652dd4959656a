package com.prirero.android.helpers;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Applies theme directives to views. Each method reads the directives stored under the given key.
 */
public class Themer {

    public static void themeBackgroundView(String key, View view, JsonNode directives) {
        throw new UnsupportedOperationException("gap");
    }

    public static void themeButton(String key, Button button, JsonNode directives) {
        throw new UnsupportedOperationException("gap");
    }

    public static void themeEndlessProgressWheel(String key, View progressWheel, JsonNode directives) {
        throw new UnsupportedOperationException("gap");
    }

    public static void themeList(String key, ListView listView, JsonNode directives, boolean flag) {
        throw new UnsupportedOperationException("gap");
    }

    public static void themeTextView(String key, TextView textView, JsonNode directives) {
        throw new UnsupportedOperationException("gap");
    }
}
