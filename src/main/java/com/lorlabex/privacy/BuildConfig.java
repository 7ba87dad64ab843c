package com.lorlabex.privacy;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String VERSION_NAME = "c01d32b15";
  public static final int VERSION_CODE = -1;
  public static final String BUILD_TIME = "2023.09.13-20:49:47";

  public static final String LIBRARY_PACKAGE_NAME = "com.lorlabex.privacy";
  public static final String BUILD_TYPE = "release";
  public static final String MODULE_VERSION = "1.0.13";
  public static final String FLAVOR = "ssd";
  public static final String ciSDKVersion = "local-build";
  public static final String ciGitCommitId = "c01d32b151fed85cbb248515097bc41895716c46";
  public static final String ciBuildTime = "2023.09.13-20:49:47";
}
