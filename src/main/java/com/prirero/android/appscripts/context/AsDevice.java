package com.prirero.android.appscripts.context;

/**
 * The device as the app scripts see it.
 */
public class AsDevice {
    public static String id;
    public static String locale;
    public static String modelCode;
    public static String modelName;
    public static String language;
    public static String type;
}
