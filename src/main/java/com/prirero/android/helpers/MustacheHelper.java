package com.prirero.android.helpers;

import com.prirero.android.utils.RenderValues;

/**
 * Renders Mustache templates.
 */
public class MustacheHelper {

    public static String execute(String template, RenderValues renderValues) {
        throw new UnsupportedOperationException("gap");
    }
}
