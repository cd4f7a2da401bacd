package com.obnofen.app;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.obnofen.app";
    public static final int    VERSION_CODE   = 187;
    public static final String VERSION_NAME   = "8.116.0";
    public static final boolean DEBUG         = Boolean.parseBoolean("true");
    public static final String BUILD_TYPE     = "debug";
}
