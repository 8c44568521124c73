package com.q1.sdk.ad.platform.tiktok;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String LIBRARY_PACKAGE_NAME = "com.q1.sdk.ad.platform.tiktok";
    public static final String BUILD_TYPE = "release";
    public static final String thirdDesc = "tiktok上报库版本:1.3.5";
    public static final String moduleVersion = "3.27.1";
    public static final String[] thirdVersion = new String[]{"com.github.tiktok:tiktok-business-android-sdk:1.3.5","androidx.lifecycle:lifecycle-process:2.3.1","androidx.lifecycle:lifecycle-common-java8:2.3.1"};
}
