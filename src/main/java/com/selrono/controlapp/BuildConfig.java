package com.selrono.controlapp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.selrono.controlapp.pro";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "pro";
  public static final int VERSION_CODE = 192;
  public static final String VERSION_NAME = "pro-9.4.2";
  // Fields from build type: release
  public static final boolean CRASHLYTICS = Boolean.parseBoolean("true");
  // Fields from product flavor: pro
  public static final boolean IS_EMULATOR = Boolean.parseBoolean("false");
  public static final boolean IS_WALL_PANEL = Boolean.parseBoolean("false");
  public static final String GIT_SHA = "90d0bdf9f2";
  public static final String GIT_BRANCH = "pro-9.4.2";
}
