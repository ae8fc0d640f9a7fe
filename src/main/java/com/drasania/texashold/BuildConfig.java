package com.drasania.texashold;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.drasania.texashold";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "musseltexashold";
  public static final int VERSION_CODE = 66;
  public static final String VERSION_NAME = "2.1.5";
}
