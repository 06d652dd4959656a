package com.prirero.android.helpers;

import com.prirero.android.utils.RenderValues;
import com.samskivert.mustache.Mustache;

/**
 * Renders Mustache templates. Values are not HTML-escaped, since the results are texts and
 * prirero:// targets, and a missing value renders empty.
 */
public class MustacheHelper {

    private static final Mustache.Compiler COMPILER = Mustache.compiler().escapeHTML(false).defaultValue("");

    public static String execute(String template, RenderValues renderValues) {
        return template == null ? null : COMPILER.compile(template).execute(renderValues);
    }
}
