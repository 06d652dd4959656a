package com.prirero.android.helpers;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Applies theme directives to views. Each method reads the directives stored under the given key:
 * "color" and "background_color" as #RRGGBB or #AARRGGBB, "font_size" in sp. A missing directive
 * leaves the view as it is.
 */
public class Themer {

    public static void themeBackgroundView(String key, View view, JsonNode directives) {
        Integer background = color(directives.path(key), "background_color");
        if (view != null && background != null) {
            view.setBackgroundColor(background);
        }
    }

    public static void themeButton(String key, Button button, JsonNode directives) {
        themeTextView(key, button, directives);
    }

    public static void themeEndlessProgressWheel(String key, View progressWheel, JsonNode directives) {
        Integer color = color(directives.path(key), "color");
        if (progressWheel instanceof ProgressBar && color != null) {
            ((ProgressBar) progressWheel).setIndeterminateTintList(ColorStateList.valueOf(color));
        }
    }

    /**
     * The flag is kept for the callers; lists take only their background here.
     */
    public static void themeList(String key, ListView listView, JsonNode directives, boolean flag) {
        themeBackgroundView(key, listView, directives);
    }

    public static void themeTextView(String key, TextView textView, JsonNode directives) {
        if (textView == null) {
            return;
        }
        JsonNode node = directives.path(key);
        Integer color = color(node, "color");
        if (color != null) {
            textView.setTextColor(color);
        }
        if (node.path("font_size").isNumber()) {
            textView.setTextSize(node.path("font_size").floatValue());
        }
        themeBackgroundView(key, textView, directives);
    }

    private static Integer color(JsonNode node, String name) {
        try {
            return node.path(name).isTextual() ? Color.parseColor(node.path(name).asText()) : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
