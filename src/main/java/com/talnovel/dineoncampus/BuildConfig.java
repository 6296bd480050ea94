package com.talnovel.dineoncampus;

public final class BuildConfig {
   public final static boolean DEBUG = Boolean.parseBoolean(null);
  public final static String APPLICATION_ID = "com.talnovel.dineoncampus";
  public final static String BUILD_TYPE = "release";
  public final static int VERSION_CODE = 203059;
  public final static String VERSION_NAME = "2.4.40";
}
