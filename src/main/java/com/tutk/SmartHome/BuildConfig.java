package com.tutk.SmartHome;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lormeto.SmartHome";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "kalayhome";
  public static final int VERSION_CODE = 2023010901;
  public static final String VERSION_NAME = "1.0.62";
}
