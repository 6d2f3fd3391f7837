package com.velrevik.visitlog;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.velrevik.visitlog";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "visitlog";
  public static final int VERSION_CODE = 9;
  public static final String VERSION_NAME = "2023.1.0.1";
}
