package com.Pelrorix.InfiniteKnights;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.prilalix.infiniteknights";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 202306271;
  public static final String VERSION_NAME = "1.1.37";
}
