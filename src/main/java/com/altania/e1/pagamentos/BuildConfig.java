package com.altania.e1.pagamentos;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.altania.e1.pagamentos";
  public static final String BUILD_TYPE = "release";
}
