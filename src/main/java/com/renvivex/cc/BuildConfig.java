package com.renvivex.cc;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.renvivex.cc.pro";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "pro";
  public static final int VERSION_CODE = 50;
  public static final String VERSION_NAME = "1.3.24";
  public static final String PLATFORM_SERVER_BASE_URL = "https://account.example/account-service/";
  public static final String SERVER_BASE_URL = "https://campus.example/mis-cloud-mobile-server/";
}
