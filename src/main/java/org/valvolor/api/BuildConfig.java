package org.valvolor.api;

final public class BuildConfig {

    public static final String LIBRARY_PACKAGE_NAME = "org.valvolor.api";
    public static final String BUILD_TYPE = "release";

    public static final int CURRENT_ENVIRONMENT = 0;
    public static final boolean DEBUG = false;

    // Enables Network Logger
    public static final boolean ENABLE_NETWORK_LOGGING = true;
}
