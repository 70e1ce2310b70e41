package com.talvemex.adapter;

public final class BuildConfig {
    public static final String BUILD_TYPE = "release";
    public static final String CLOUD_MAIN_PATH = "micropos";
    public static final String CLOUD_PATH = "cloudDB";
    public static final String DATENBANK_NAME = "pos";
    public static final boolean DEBUG = false;
    public static final boolean DISABLE_MULTIPLE_POS = false;
    public static final String FLAVOR = "micropos";
    public static final boolean HW_IDENTIFIER = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.talvemex.adapter";
    public static final boolean MULTIPLE_POS_ON_CUSTOMER = false;
    public static final String PROTECT_SETTINGS_SEC_PWD = "YOUR_PROTECT_SETTINGS_PASSWORD";
    public static final String SERVER_URL = "https://cloud.vendor.example";
    public static final boolean USER_AS_CUSTOMER = false;
    public static final int offline_check_days = 0;
    public static final boolean orderup_disable_demomode_default = false;
}
