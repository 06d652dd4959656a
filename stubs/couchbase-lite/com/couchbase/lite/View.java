/*
 * Stand-in for Couchbase Lite 1.x (a fork that no package registry serves): only the members
 * this app calls.
 */
package com.couchbase.lite;

import com.couchbase.lite.javascript.JavaScriptFunctionCompiler;
import com.couchbase.lite.javascript.JavaScriptViewCompiler;

public class View {

    private static JavaScriptViewCompiler viewCompiler;
    private static JavaScriptFunctionCompiler functionCompiler;

    public static void setViewCompiler(JavaScriptViewCompiler compiler) {
        viewCompiler = compiler;
    }

    public static void setFunctionCompiler(JavaScriptFunctionCompiler compiler) {
        functionCompiler = compiler;
    }
}
