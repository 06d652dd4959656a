package com.prirero.android.appscripts.context;

/**
 * The context object handed to every app script as its first argument.
 */
public class AsContext {
}
