package com.renlara.streamer;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.renlara.streamer";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 23832;
  public static final String VERSION_NAME = "238.3.2";
}
