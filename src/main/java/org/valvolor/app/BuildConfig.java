package org.valvolor.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "org.valvolor.merchant";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "partner";
  public static final int VERSION_CODE = 368;
  public static final String VERSION_NAME = "6.0.8";
  public static final int CURRENT_ENVIRONMENT = 0;
  public static final boolean ENABLE_NETWORK_LOGGING = true;
}
