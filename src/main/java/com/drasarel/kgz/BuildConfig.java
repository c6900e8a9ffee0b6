package com.drasarel.kgz;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.drasarel.kgz";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "木蚂蚁";
  public static final int VERSION_CODE = 67;
  public static final String VERSION_NAME = "";
}
