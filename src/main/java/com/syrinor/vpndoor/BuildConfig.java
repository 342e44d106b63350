package com.syrinor.vpndoor;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.syrinor.vpndoor";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 32;
    public static final String VERSION_NAME = "1.3.8";
    public static final boolean DEBUG = false;
}
