package com.zalmerio.zero2hero;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zalmerio.trickygoblins";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "trickygoblins";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.0.0";
  public static final boolean DEBUG_SERVER = false;
  public static final boolean FB_EVENT_TEST = false;
}
