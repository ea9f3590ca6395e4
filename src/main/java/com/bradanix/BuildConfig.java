package com.bradanix;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.bradanix";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "BXZJ_KR_10112";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
