package com.zenrania.sdk;

public final class BuildConfig {
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String ENV = "production";
    public static final String[] FEATURES = {"home-qr-code-scanner", "climate-partners", "user-account", "share-badge"};
    public static final String FLAVOR = "production";
    public static final String LIBRARY_PACKAGE_NAME = "com.zenrania.sdk";
    public static final String PUSHER_CHANNELS_APP_ID = "YOUR_PUSHER_APP_ID";
    public static final String PUSHER_CHANNELS_CLUSTER = "eu";
    public static final String PUSHER_CHANNELS_KEY = "YOUR_PUSHER_KEY";
    public static final String PUSHER_CHANNELS_SECRET = "YOUR_PUSHER_SECRET";
    public static final String SDK_BASE_URL = "https://sdk.example";
    public static final int SDK_VERSION_CODE = 327;
    public static final String SDK_VERSION_NAME = "1.17.0";
    public static final String SST_BASE_URL = "https://sst.example/api";
    public static final String TRACKING_BASE_URL = "https://activity.example/api";
}
