package com.prirero.android;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.intel.iss12117";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "full";
    public static final int VERSION_CODE = 1160804;
    public static final String VERSION_NAME = "1.16.8-4";
    public static final String SEM_VERSION = "1.16.8-4";
    public static final String BRANDING_CODE = "isnar16";
    public static final String DS_SERVER_URL = "";
    public static final String IDS_SERVER_URL = "";
    public static final String LAST_BRANCH_COMMIT = "139dd44";
    public static final String BRANCH = "master";
    public static final String BUILD_ISO8610_DATE_TIME = "2016-03-27T10:00:47Z";
}
