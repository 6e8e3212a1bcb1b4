package com.telriza.room.qfkt;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.telriza.room.qfkt";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "www";
  public static final int VERSION_CODE = 27;
  public static final String VERSION_NAME = "2.1.2";
}
